// Paints EAN-13, UPC-A and RM4SCC codes to barcodes.png (see README).
import java.awt.*; import java.awt.image.*; import javax.imageio.ImageIO; import java.io.File;
var img = new BufferedImage(480, 150, BufferedImage.TYPE_INT_RGB);
var g = img.createGraphics(); g.setColor(Color.WHITE); g.fillRect(0, 0, 480, 150); g.setColor(Color.BLACK);
new com.alvator.barcode.strategy.EAN13().encode("400638133393", true).paint(g, 10, 10, 2, 60);
new com.alvator.barcode.strategy.UPCA().encode("03600029145", true).paint(g, 220, 10, 2, 60);
var rm = new com.alvator.barcode.BarcodeBean(); rm.setCode("SN34RD1A"); rm.setSize(200, 40);
g.translate(10, 100); rm.paint(g); g.translate(-10, -100);
ImageIO.write(img, "png", new File("barcodes.png"));
/exit
