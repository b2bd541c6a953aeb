package com.alvator.print;

import java.awt.Frame;
import java.util.Properties;

public interface IPrinter
{
    /**
     * @return true if the job was sent to a printer.
     */
    public boolean print(Printable printable, Properties props, Frame frame);
}
