package com.alvator.repository;

/**
 * Tells the user how a copy is going and asks before overwriting.
 */
public interface INotifier
{
    public void beep();

    public boolean isOverwriteOk();

    /**
     * Reports the file being copied as number count; false cancels the copy.
     */
    public boolean message(int count, String name);

    public void setTotalCount(int count);

    public void close();
}
