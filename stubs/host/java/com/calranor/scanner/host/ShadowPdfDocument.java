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
 * size at DPI, scaled so that the app still draws in points; a finished page is kept as JPEG
 * bytes, and writeTo puts each into the PDF filling a page of that size.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {
  /** The raster pages are drawn at, so the detail of the images drawn on them is kept. */
  private static final int DPI = 300;
  private final List<PdfDocument.PageInfo> pageInfos = new ArrayList<>();
  private final List<byte[]> pageJpegs = new ArrayList<>();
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
    float scale = DPI / 72f;
    currentBitmap = Bitmap.createBitmap(Math.round(pageInfo.getPageWidth() * scale),
        Math.round(pageInfo.getPageHeight() * scale), Bitmap.Config.ARGB_8888);
    currentBitmap.eraseColor(Color.WHITE);
    Canvas canvas = new Canvas(currentBitmap);
    canvas.scale(scale, scale);
    currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
        ClassParameter.from(Canvas.class, canvas),
        ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
    return currentPage;
  }

  @Implementation
  protected void finishPage(PdfDocument.Page page) {
    throwIfClosed();
    if (page == null || page != currentPage) throw new IllegalStateException("invalid page");
    pageInfos.add(page.getInfo());
    ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
    currentBitmap.compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
    currentBitmap.recycle();
    pageJpegs.add(jpeg.toByteArray());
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
        PDImageXObject image = JPEGFactory.createFromByteArray(pdf, pageJpegs.get(i));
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
    pageJpegs.clear();
    currentPage = null;
    currentBitmap = null;
  }

  private void throwIfClosed() {
    if (closed) throw new IllegalStateException("document is closed!");
  }
}
