// Stands in for android.graphics.pdf.PdfDocument's native PDF writer, which Robolectric can't run:
// pages are drawn on bitmaps and written as a PDF by Apache PDFBox.
package com.calranor.scanner.host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.pdf.PdfDocument;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import org.apache.pdfbox.pdmodel.PDDocument;
import org.apache.pdfbox.pdmodel.PDPage;
import org.apache.pdfbox.pdmodel.PDPageContentStream;
import org.apache.pdfbox.pdmodel.common.PDRectangle;
import org.apache.pdfbox.pdmodel.graphics.image.JPEGFactory;
import org.apache.pdfbox.pdmodel.graphics.image.PDImageXObject;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Robolectric shadow of PdfDocument. Each page's canvas draws on a white bitmap of the page's
 * size, one pixel per point; writeTo puts every finished page into the PDF as a JPEG filling a
 * page of that size.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
  private final List<Bitmap> pageBitmaps = new ArrayList<>();
  private PdfDocument.Page currentPage;
  private Bitmap currentBitmap;
  private boolean closed;

  /**
   * Opens no native document, so no close guard is left open either.
   */
  @Implementation
  protected void __constructor__() {
  }

  @Implementation
  protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
    throwIfClosed();
    if (currentPage != null) throw new IllegalStateException("Previous page not finished!");
    currentBitmap = Bitmap.createBitmap(
        pageInfo.getPageWidth(), pageInfo.getPageHeight(), Bitmap.Config.ARGB_8888);
    currentBitmap.eraseColor(Color.WHITE);
    currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
        ClassParameter.from(Canvas.class, new Canvas(currentBitmap)),
        ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    return currentPage;
  }

  @Implementation
  protected void finishPage(PdfDocument.Page page) {
    throwIfClosed();
    if (page == null || page != currentPage) throw new IllegalStateException("invalid page");
    pageInfos.add(page.getInfo());
    pageBitmaps.add(currentBitmap);
    currentPage = null;
    currentBitmap = null;
  }

  @Implementation
  protected void writeTo(OutputStream out) throws IOException {
    throwIfClosed();
    if (currentPage != null) throw new IllegalStateException("Current page not finished!");
    try (PDDocument pdf = new PDDocument()) {
      for (int i = 0; i < pageInfos.size(); i++) {
        float width = pageInfos.get(i).getPageWidth();
        float height = pageInfos.get(i).getPageHeight();
        PDPage page = new PDPage(new PDRectangle(width, height));
        pdf.addPage(page);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        pageBitmaps.get(i).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
        PDImageXObject image = JPEGFactory.createFromByteArray(pdf, jpeg.toByteArray());
        try (PDPageContentStream content = new PDPageContentStream(pdf, page)) {
          content.drawImage(image, 0, 0, width, height);
        }
      }
      pdf.save(out);
    }
  }

  @Implementation
  protected void close() {
    throwIfClosed();
    closed = true;
    pageInfos.clear();
    pageBitmaps.clear();
    currentPage = null;
    currentBitmap = null;
  }

  private void throwIfClosed() {
    if (closed) throw new IllegalStateException("document is closed!");
  }
}
