package net.talvomex.cpe.view.export;

import com.klg.jclass.page.JCPrintEvent;
import com.klg.jclass.page.JCPrintListener;
import com.klg.jclass.page.html.JCHTMLPrinter;
import com.klg.jclass.util.JCListenerList;

import java.awt.geom.Rectangle2D;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * Implementation of JCHTMLPrinter that has a custom implementation of the
 * openDocument method: specifically to write an HTML 3.2 doctype declaration
 * and a custom title into the document header.
 */
public class CustomJCHTMLPrinter extends JCHTMLPrinter {
	private static String HTML_HEADER = "<!DOCTYPE HTML PUBLIC \"-//W3C//DTD HTML 3.2 Final//EN\">\n"
			+ "<html>\n"
			+ "<head>\n"
			+ "\t<meta http-equiv=\"Content-Type\" content=\"text/html; charset=iso-8859-1\">\n"
			+ "\t<meta name=\"GENERATOR\" content=\"Sitraka Software JClass PageLayout 5.0.0\">";

	/**
	 * The html title for the output file.
	 */
	private String HTML_title;

	/*
	 * @param out the stream to write HTML.
	 */
	public CustomJCHTMLPrinter(OutputStream out, String htmlTitle) {
		super(out);
		setHTMLTitle(htmlTitle);
	}

	/**
	 * Set the HTML title for the file to be written.
	 */
	public void setHTMLTitle(String title) {
		this.HTML_title = title;
	}

	/**
	 * Get the HTML title for the file to be written.
	 */
	public String getHTMLTitle() {
		return this.HTML_title;
	}

	/*
	 * Opens the HTML document, notifies the print listeners and writes the
	 * HTML header.
	 */
	public void openDocument(Rectangle2D rect) {

		// Set before the listeners are notified, so they already see the document as open.
		isDocOpen = true;
		// 3 is the open document event type
		JCPrintEvent pe = new JCPrintEvent(this, 3);

		// Listeners run before any header text is written, so the header follows anything they
		// output.
		Enumeration listeners = JCListenerList.elements(printListeners);
		while (listeners.hasMoreElements()) {
			((JCPrintListener) listeners.nextElement()).openDocument(pe);
		}

		// Add in the HTML header information after the open doc listener...
		output(HTML_HEADER);
		// A null title is written as the text "null", because of string concatenation.
		output("\t<title>" + HTML_title + "</title>");
		output("</head>");

		// No attributes are appended, so this always writes "<body>".
		StringBuffer sb = new StringBuffer("<body");
		sb.append(">");
		output(sb.toString());
	}
}
