/*
 * Sends a multi-page printable to a javax.print service as a single job. print first settles the
 * page range, taking it either from the properties or from the print dialog. It then builds an
 * attribute set of copies, job name and range, picks the named or default print service, and
 * submits the printable as a service-formatted pageable document. m_Printable and m_Range are set
 * again on each call. A cancelled dialog, a missing service, a missing printable area and a
 * PrintException all end in a false return.
 */
package com.alvator.print;

import com.alvator.ui.print.PrintDialog;

import java.awt.Frame;
import java.util.Properties;

import javax.print.Doc;
import javax.print.DocFlavor;
import javax.print.DocPrintJob;
import javax.print.PrintException;
import javax.print.PrintService;
import javax.print.PrintServiceLookup;
import javax.print.SimpleDoc;
import javax.print.attribute.HashPrintRequestAttributeSet;
import javax.print.attribute.standard.Copies;
import javax.print.attribute.standard.JobName;
import javax.print.attribute.standard.MediaPrintableArea;
import javax.print.attribute.standard.PageRanges;

import org.apache.log4j.Logger;

public final class CanvasPrinter14 implements IPrinter
{
    /**
     * These are the keys that print reads from the Properties it is given.
     */
    public static final String PRINTER_NAME       = "PrinterName";
    public static final String SHOW_RANGE_DIALOG  = "ShowRangeDialog";
    public static final String SHOW_PRINT_DIALOG  = "ShowPrintDialog";
    public static final String PRINTJOB_NAME      = "PrintJobName";
    public static final String PRINT_COPIES       = "PrintCopies";
    public static final String PRINT_RANGE        = "PrintRange";

    protected Printable        m_Printable;
    protected PageRanges       m_Range;

    /**
     * Prints the given printable, using the printer, job name, copies and
     * page range taken from the properties or from the print dialog.
     * 
     * @param printable the pages to be printed.
     * @return true if the job was sent to a printer.
     */
    public boolean print(Printable printable, Properties props, Frame frame)
    {
        m_Printable = printable;
        // Cleared so that a range left over from an earlier call cannot be used when the dialog is
        // cancelled.
        m_Range = null;

        String  printerName       = props.getProperty(PRINTER_NAME);
        String  showRangeDialog   = props.getProperty(SHOW_RANGE_DIALOG);
        String  printjobname      = props.getProperty(PRINTJOB_NAME);
        String  numcopies         = props.getProperty(PRINT_COPIES);
        String  range             = props.getProperty(PRINT_RANGE);

        // Copies default to 1, and an unparsable PrintCopies value is logged while the default is
        // kept, e.g. "two" prints one copy.
        int copies    = 1;        
        try {
            if (numcopies != null) {
                copies = Integer.parseInt(numcopies);
            }            
        } catch (Exception ex) {
            m_Log.warn("Set number of copies (" + numcopies + ") error: "
                                                              + ex);
        }

        // print page range dialog
        if ("No".equals(showRangeDialog)) {
            // use page range from template
            if(range == null || range.length() == 0) {
                // Without a template range every page is printed, e.g. 8 pages gives the range
                // 1-8.
                m_Range = PrinterUtil.generateRange(m_Printable.getNumberOfPages());
            } else {
                // A template range may use the page-count token that PrinterUtil replaces, e.g.
                // "3-${##}".
                m_Range = PrinterUtil.generateRange(range, 
                                               m_Printable.getNumberOfPages());
            }
        } else if (PrintDialog.showPrintDialog(frame, 
                                           m_Printable.getNumberOfPages())) {
            // Reached when ShowRangeDialog is anything other than exactly "No", including when it
            // is absent. If the dialog returns false, m_Range stays null and nothing is printed.
            m_Range = PrintDialog.getPages();
        }
        // printer
        if (m_Range != null) {
            // The job name falls back to a fixed default when none is given.
            if (printjobname == null) {
                printjobname = "Elixir Report PrintJob";
            }

            // Create a attribute sets to set the number of copies and job name
            HashPrintRequestAttributeSet aset =
                           new HashPrintRequestAttributeSet(); 
            // Copies rejects counts below 1 with IllegalArgumentException, which passes out of
            // print because only PrintException is caught below.
            aset.add(new Copies(copies));
            JobName jbn = new JobName(printjobname, null);
            aset.add(jbn);
            aset.add(m_Range);

            // try to print
            try {
                PrintService ps = null;
                // If no Printable-capable service matches the printer name, a warning is logged
                // and the default service is used instead.
                if(printerName != null) {
                    ps = getSelectedPrintService(printerName);
                    if (ps == null) {
                        m_Log.warn("No print service '"+printerName
                                             +"' found, using default printer");
                        ps = getDefaultPrintService();
                    } 
                } else {
                    ps = getDefaultPrintService();
                }

                if(ps == null) {
                    m_Log.error("No printer specified");
                    return false;
                }

                // The service's default printable area is only checked for presence, and a service
                // without one ends the call with false.
                MediaPrintableArea aa =  (MediaPrintableArea) ps.
                                getDefaultAttributeValue(
                                           MediaPrintableArea.class);
                if(aa == null) {
                    m_Log.error("Can't get MediaPrintableArea");
                    return false;
                }

                m_Log.info("Building printer data");
                DocPrintJob dpj = ps.createPrintJob();

                // Simple doc defined here
                Doc doc = new SimpleDoc(m_Printable, 
                                        DocFlavor.SERVICE_FORMATTED.PAGEABLE, 
                                        null);

                m_Log.info("Printing");
                // Once the job has been handed to the service, the call returns true.
                dpj.print(doc, aset);
                m_Log.info("Printing complete");
                return true;
            } catch (PrintException pe) {
                // report that printing failed
                System.err.println(pe);
            }
        }

        // Reached after a cancelled dialog or after a PrintException, which is written to standard
        // error.
        return false;
    }

    private static PrintService getDefaultPrintService()
    {
        return  PrintServiceLookup.lookupDefaultPrintService();
    }

    public PrintService[] getPrintServices() 
    {
        // Lists the services that accept service-formatted Printable data, with no further
        // required attributes.
        DocFlavor psFlavor = DocFlavor.SERVICE_FORMATTED.PRINTABLE;
        return PrintServiceLookup.lookupPrintServices(psFlavor, 
                                        new HashPrintRequestAttributeSet());
    }

    public PrintService getSelectedPrintService(String printerName) 
    {
        PrintService pss[] = getPrintServices();
        // The first service whose name equals printerName exactly, case included, is returned, and
        // null is returned when none match.
        for (int i = 0; i < pss.length; i++)  {
            String printer = pss[i].getName();
            if(printer.equals(printerName)) {
                return  pss[i];
            }
        }

        return  null;
    }

    private static Logger m_Log = Logger.getLogger(CanvasPrinter14.class);

}
