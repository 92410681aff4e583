// Host stand-in (stubs/): a Robolectric shadow for PdfDocument, which Robolectric lacks. See below.
package host;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.pdf.PdfDocument;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.DeflaterOutputStream;

/**
 * Host stand-in, not app code: a Robolectric shadow of android.graphics.pdf.PdfDocument, because
 * Robolectric lacks PdfDocument's native document (every call fails with "document is closed!").
 * Each page draws into a Canvas on a Bitmap of the page size (one pixel per PDF point; the canvas
 * is clipped and moved to the page's content rect as the platform does). writeTo writes a small
 * valid PDF 1.4 with one page per finished page, each showing its pixels, laid over white paper,
 * as a DeviceRGB 8-bit FlateDecode image XObject that fills the page. Registered with
 * `shadows=` in src/test/resources/robolectric.properties.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    @RealObject
    private PdfDocument realDocument;

    private final List<PdfDocument.PageInfo> pages = new ArrayList<>();
    private final List<Bitmap> pageBitmaps = new ArrayList<>();
    private PdfDocument.Page currentPage;
    private Bitmap currentBitmap;
    private boolean closed;

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo pageInfo) {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Previous page not finished!");
        }
        if (pageInfo == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        // Unlike the platform PdfDocument, which keeps drawing calls as vector content, this
        // shadow rasterises each page at one pixel per point, so anything finer than a point is
        // lost.
        currentBitmap = Bitmap.createBitmap(pageInfo.getPageWidth(), pageInfo.getPageHeight(),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(currentBitmap);
        Rect content = pageInfo.getContentRect();
        canvas.clipRect(content);
        canvas.translate(content.left, content.top);
        currentPage = ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, canvas),
                ClassParameter.from(PdfDocument.PageInfo.class, pageInfo));
        return currentPage;
    }

    @Implementation
    protected void finishPage(PdfDocument.Page page) {
        throwIfClosed();
        if (page == null) {
            throw new IllegalArgumentException("page cannot be null");
        }
        if (page != currentPage) {
            throw new IllegalStateException("invalid page");
        }
        pages.add(page.getInfo());
        pageBitmaps.add(currentBitmap);
        currentPage = null;
        currentBitmap = null;
        ReflectionHelpers.callInstanceMethod(page, "finish");
    }

    @Implementation
    protected void writeTo(OutputStream out) throws IOException {
        throwIfClosed();
        if (currentPage != null) {
            throw new IllegalStateException("Current page not finished!");
        }
        if (out == null) {
            throw new IllegalArgumentException("out cannot be null!");
        }
        Pdf pdf = new Pdf();
        pdf.text("%PDF-1.4\n%\u00e2\u00e3\u00cf\u00d3\n");
        int count = pages.size();
        // Objects: 1 catalog, 2 page tree, then per page: page, content stream, image.
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < count; i++) {
            kids.append(3 + 3 * i).append(" 0 R ");
        }
        pdf.object("<< /Type /Catalog /Pages 2 0 R >>");
        pdf.object("<< /Type /Pages /Kids [ " + kids + "] /Count " + count + " >>");
        for (int i = 0; i < count; i++) {
            int w = pages.get(i).getPageWidth();
            int h = pages.get(i).getPageHeight();
            int page = 3 + 3 * i;
            pdf.object("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + w + " " + h + "]"
                    + " /Resources << /XObject << /Im0 " + (page + 2) + " 0 R >> >>"
                    + " /Contents " + (page + 1) + " 0 R >>");
            // Each page is written as one full-page image drawn by a single content stream. The
            // platform writes the page's drawing operations instead, so text and paths here are
            // not separate PDF objects.
            pdf.stream("", ("q " + w + " 0 0 " + h + " 0 0 cm /Im0 Do Q\n").getBytes(StandardCharsets.US_ASCII));
            pdf.stream("/Type /XObject /Subtype /Image /Width " + w + " /Height " + h
                    + " /ColorSpace /DeviceRGB /BitsPerComponent 8 /Filter /FlateDecode ",
                    rgbOverWhite(pageBitmaps.get(i)));
        }
        out.write(pdf.finish());
        out.flush();
    }

    @Implementation
    protected List<PdfDocument.PageInfo> getPages() {
        return Collections.unmodifiableList(pages);
    }

    @Implementation
    protected void close() {
        closed = true;
        currentPage = null;
        // The platform's constructor opened its CloseGuard; without a native document its own
        // close never releases it.
        ((dalvik.system.CloseGuard) ReflectionHelpers.getField(realDocument, "mCloseGuard")).close();
    }

    private void throwIfClosed() {
        if (closed) {
            throw new IllegalStateException("document is closed!");
        }
    }

    /** Rows top to bottom, as PDF images are; transparent pixels show the white paper. */
    private static byte[] rgbOverWhite(Bitmap bitmap) throws IOException {
        int w = bitmap.getWidth();
        int h = bitmap.getHeight();
        int[] pixels = new int[w * h];
        bitmap.getPixels(pixels, 0, w, 0, 0, w, h);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (DeflaterOutputStream deflater = new DeflaterOutputStream(bytes)) {
            byte[] row = new byte[w * 3];
            for (int y = 0; y < h; y++) {
                for (int x = 0; x < w; x++) {
                    int c = pixels[y * w + x];
                    int a = Color.alpha(c);
                    row[3 * x] = (byte) (Color.red(c) * a / 255 + 255 - a);
                    row[3 * x + 1] = (byte) (Color.green(c) * a / 255 + 255 - a);
                    row[3 * x + 2] = (byte) (Color.blue(c) * a / 255 + 255 - a);
                }
                deflater.write(row);
            }
        }
        return bytes.toByteArray();
    }

    /** Numbers the objects in order and keeps their offsets for the cross-reference table. */
    private static final class Pdf {
        private final ByteArrayOutputStream out = new ByteArrayOutputStream();
        private final List<Integer> offsets = new ArrayList<>();

        void text(String s) {
            byte[] b = s.getBytes(StandardCharsets.ISO_8859_1);
            out.write(b, 0, b.length);
        }

        void object(String body) {
            offsets.add(out.size());
            text(offsets.size() + " 0 obj\n" + body + "\nendobj\n");
        }

        void stream(String dict, byte[] data) {
            offsets.add(out.size());
            text(offsets.size() + " 0 obj\n<< " + dict + "/Length " + data.length + " >>\nstream\n");
            out.write(data, 0, data.length);
            text("\nendstream\nendobj\n");
        }

        byte[] finish() {
            int xref = out.size();
            StringBuilder table = new StringBuilder("xref\n0 " + (offsets.size() + 1) + "\n0000000000 65535 f \n");
            for (int offset : offsets) {
                table.append(String.format(java.util.Locale.ROOT, "%010d 00000 n \n", offset));
            }
            table.append("trailer\n<< /Size ").append(offsets.size() + 1).append(" /Root 1 0 R >>\n")
                    .append("startxref\n").append(xref).append("\n%%EOF\n");
            text(table.toString());
            return out.toByteArray();
        }
    }
}
