/*
 * Mutable holder for one PdfDocument.Link, which is null until a caller assigns it.
 */
package unnamed;

import com.shockwave.pdfium.PdfDocument;

public final class PdfLinkHolder {

   public PdfDocument.Link link;

}
