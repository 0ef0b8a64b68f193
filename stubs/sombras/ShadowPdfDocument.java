/*
 * Stand-in for the native PDF renderer behind android.graphics.pdf.PdfDocument, which Robolectric lacks
 * (startPage throws "document is closed!"). It is not a renderer: a Robolectric shadow, registered for every
 * test in robolectric.properties, whose pages take the drawing calls on a plain Canvas (Robolectric's Canvas
 * shadow records the text drawn) and whose writeTo writes a small valid PDF with one page per finished page,
 * holding the text lines drawn on it, one under another, with no layout.
 */
package sombras;

import android.graphics.Canvas;
import android.graphics.pdf.PdfDocument;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * finishPage copies each page's drawn text and size into two parallel lists. writeTo numbers its
 * objects in this order: catalog, page tree, then a page object and its content stream for each
 * page, and the shared font last.
 */
@Implements(PdfDocument.class)
public class ShadowPdfDocument {

    private static final Charset WIN_ANSI = Charset.forName("windows-1252");

    private final List<PdfDocument.PageInfo> tamanos = new ArrayList<>();
    private final List<List<String>> paginas = new ArrayList<>();

    @Implementation
    protected PdfDocument.Page startPage(PdfDocument.PageInfo info) {
        return ReflectionHelpers.callConstructor(PdfDocument.Page.class,
                ClassParameter.from(Canvas.class, new Canvas()),
                ClassParameter.from(PdfDocument.PageInfo.class, info));
    }

    @Implementation
    protected void finishPage(PdfDocument.Page pagina) {
        ShadowCanvas lienzo = Shadow.extract(pagina.getCanvas());
        List<String> lineas = new ArrayList<>();
        for (int i = 0; i < lienzo.getTextHistoryCount(); i++) lineas.add(lienzo.getDrawnTextEvent(i).text);
        tamanos.add(pagina.getInfo());
        paginas.add(lineas);
    }

    @Implementation
    protected void writeTo(OutputStream salida) throws IOException {
        int n = paginas.size();
        int fuente = 3 + 2 * n;
        List<byte[]> objetos = new ArrayList<>();
        StringBuilder hijos = new StringBuilder();
        for (int i = 0; i < n; i++) hijos.append(3 + 2 * i).append(" 0 R ");
        objetos.add(ascii("<< /Type /Catalog /Pages 2 0 R >>"));
        objetos.add(ascii("<< /Type /Pages /Kids [" + hijos + "] /Count " + n + " >>"));
        for (int i = 0; i < n; i++) {
            PdfDocument.PageInfo info = tamanos.get(i);
            int alto = info.getPageHeight();
            objetos.add(ascii("<< /Type /Page /Parent 2 0 R /MediaBox [0 0 " + info.getPageWidth() + " " + alto
                    + "] /Resources << /Font << /F1 " + fuente + " 0 R >> >> /Contents " + (4 + 2 * i) + " 0 R >>"));
            ByteArrayOutputStream texto = new ByteArrayOutputStream();
            texto.write(ascii("BT /F1 9 Tf 11 TL 30 " + (alto - 30) + " Td\n"));
            for (String linea : paginas.get(i)) {
                String escapada = linea.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)");
                texto.write(ascii("("));
                texto.write(escapada.getBytes(WIN_ANSI));
                texto.write(ascii(") Tj T*\n"));
            }
            texto.write(ascii("ET"));
            ByteArrayOutputStream flujo = new ByteArrayOutputStream();
            flujo.write(ascii("<< /Length " + texto.size() + " >>\nstream\n"));
            texto.writeTo(flujo);
            flujo.write(ascii("\nendstream"));
            objetos.add(flujo.toByteArray());
        }
        objetos.add(ascii("<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica /Encoding /WinAnsiEncoding >>"));

        ByteArrayOutputStream pdf = new ByteArrayOutputStream();
        pdf.write(ascii("%PDF-1.4\n"));
        List<Integer> posiciones = new ArrayList<>();
        for (int i = 0; i < objetos.size(); i++) {
            posiciones.add(pdf.size());
            pdf.write(ascii((i + 1) + " 0 obj\n"));
            pdf.write(objetos.get(i));
            pdf.write(ascii("\nendobj\n"));
        }
        int xref = pdf.size();
        StringBuilder tabla = new StringBuilder("xref\n0 " + (objetos.size() + 1) + "\n0000000000 65535 f \n");
        for (int p : posiciones) tabla.append(String.format("%010d 00000 n \n", p));
        tabla.append("trailer\n<< /Size ").append(objetos.size() + 1).append(" /Root 1 0 R >>\nstartxref\n")
                .append(xref).append("\n%%EOF\n");
        pdf.write(ascii(tabla.toString()));
        pdf.writeTo(salida);
    }

    private static byte[] ascii(String s) {
        return s.getBytes(WIN_ANSI);
    }
}
