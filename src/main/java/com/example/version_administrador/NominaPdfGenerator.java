/*
 * Builds a one-page A4 payslip PDF with Android's PdfDocument, saves it, and hands it to a PDF
 * viewer. It can also reopen or fetch an earlier payslip by its path. generarNomina takes a
 * NominaData, works out accruals, worker deductions and employer contributions, and paints the
 * page section by section with a running y cursor in millimetres; the drawing helpers convert each
 * millimetre coordinate to points. It then passes the finished document to guardarYabrirPdf, which
 * writes it, closes it and opens it through abrirUri or abrirArchivo. abrirPdfGuardado looks for a
 * local copy by file name and otherwise downloads it into the cache directory, where a later call
 * will find it.
 */
package com.example.version_administrador;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * NominaPdfGenerator
 *
 * Genera un PDF de nómina con android.graphics.pdf.PdfDocument, sin librerías externas.
 */
public class NominaPdfGenerator {

    // ── Tamaño A4 en puntos (1pt = 1/72 pulgada) ─────────────────────────────
    private static final int PAGE_WIDTH_PT  = 595;
    /**
     * 595 x 841 points is A4 (210 x 297 mm) at 72 points per inch; this is the page size handed to
     * PageInfo, while all layout below is written in millimetres.
     */
    private static final int PAGE_HEIGHT_PT = 841;

    // ── Conversión mm → puntos ────────────────────────────────────────────────
    private static final float MM_TO_PT = 2.83465f;

    // ─────────────────────────────────────────────────────────────────────────
    // Clase que agrupa todos los datos necesarios para generar la nómina.
    // ─────────────────────────────────────────────────────────────────────────
    public static class NominaData {
        // Empresa
        public String empresaNombre    = "";
        /**
         * Plain holder filled in by the caller; every field starts non-null. The company strings
         * go through checkStr before printing, so they may be null, but mesLiquidacion is
         * lowercased and must stay non-null.
         */
        public String empresaDomicilio = "";
        public String empresaLocalidad = "";
        public String empresaCif       = "";
        public String empresaCcc       = "";

        // Trabajador
        public String trabajadorNombre  = "";
        /**
         * Besides being printed, the NIF builds the file name "Nomina_<NIF>_<mes>_<año>.pdf", so
         * two payslips with the same NIF, month and year get the same name.
         */
        public String trabajadorNif     = "";
        public String trabajadorNaf     = "";
        /**
         * Printed together as "grupoProfesional (grupoCotizacion)", e.g. "Oficial (1)" with the
         * defaults; neither goes through checkStr.
         */
        public String grupoProfesional  = "Oficial";
        public String grupoCotizacion   = "1"; // número nivel de cotización

        // Período
        public int    diasTrabajados    = 0;
        /**
         * diasTrabajados times salarioDiario is the base salary; with both defaults at zero, every
         * amount on the page is 0,00 unless overtime totals are set.
         */
        public double salarioDiario     = 0.0;   // precio/día
        /**
         * A percentage, not a fraction: 2.0 means 2 %, divided by 100 in the IRPF step and also
         * printed raw, so it shows as "2.0%".
         */
        public double irpfPorcentaje    = 2.0;    // porcentaje (ej: 2.0)
        /**
         * Lowercased for the period line but used unchanged in the signature date and in the file
         * name.
         */
        public String mesLiquidacion    = "";     // ej: "Julio"
        public String anioLiquidacion   = "";     // ej: "2025"
        /**
         * Kept as text; used as the last day in the period line and as the day in the signature
         * date.
         */
        public String ultimoDiaMes      = "30";   // ej: "30"

        // Horas extra
        public double horasExtraFm      = 0.0;   // Importe total H.E. Fuerza Mayor
        /**
         * Only the two totals enter the arithmetic; the quantity and price fields below are just
         * printed beside them as "cantidad x precio", and nothing here checks that a total equals
         * their product.
         */
        public double horasExtraResto   = 0.0;   // Importe total H.E. Resto
        public double cantHeFm          = 0.0;   // Cantidad de horas
        public double precioHeFm        = 0.0;   // Precio por hora
        public double cantHeResto       = 0.0;
        public double precioHeResto     = 0.0;
    }

    // ═════════════════════════════════════════════════════════════════════════
    // generarNomina — genera el PDF y lo abre en el visor del sistema
    // ═════════════════════════════════════════════════════════════════════════
    public File generarNomina(Context ctx, NominaData d) {

        // Single page numbered 1; all drawing must happen between startPage and the finishPage
        // call at the end, because the canvas belongs to that page.
        PdfDocument doc   = new PdfDocument();
        PdfDocument.PageInfo pi = new PdfDocument.PageInfo.Builder(
                PAGE_WIDTH_PT, PAGE_HEIGHT_PT, 1).create();
        PdfDocument.Page page = doc.startPage(pi);
        Canvas cv = page.getCanvas();

        // ── Pinturas reutilizables ────────────────────────────────────────────
        Paint pNormal = new Paint();
        // Paints are shared across sections and their text size is changed before each block, so
        // every draw call uses whatever size was last set on that paint.
        pNormal.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.NORMAL));
        pNormal.setColor(Color.BLACK);

        Paint pBold = new Paint();
        pBold.setTypeface(Typeface.create(Typeface.DEFAULT, Typeface.BOLD));
        pBold.setColor(Color.BLACK);

        Paint pLine = new Paint();
        pLine.setStyle(Paint.Style.STROKE);
        pLine.setColor(Color.BLACK);

        Paint pFillGray = new Paint();
        pFillGray.setStyle(Paint.Style.FILL);
        pFillGray.setColor(Color.rgb(230, 230, 230));

        // Copy of pNormal recoloured dark grey; used for the "cantidad x precio" hints in the
        // IMPORTE column.
        Paint pGray = new Paint(pNormal);
        pGray.setColor(Color.DKGRAY);

        setTextSize(pGray, 7f);

        // ── Cálculos ──────────────────────────────────────────────────────────
        double importeBase   = d.diasTrabajados * d.salarioDiario;
        double totalDevengos = d.horasExtraFm + importeBase + d.horasExtraResto;

        // Prorrateo de pagas extra: salarioBase / 6
        double prorrateo       = importeBase / 6.0;
        // One sixth of the base is added as the prorated share: 1200 / 6 = 200, so bccc = 1400;
        // bccp adds the overtime totals and is also 1400 in the example.
        double bccc            = importeBase + prorrateo;
        double bccp            = bccc + d.horasExtraFm + d.horasExtraResto;

        // Deducciones trabajador
        double contComunes     = bccc * 0.047;
        double desempleo       = bccp * 0.016;
        double formProf        = bccp * 0.001;
        double mei             = bccc * 0.0015;
        double contFm          = d.horasExtraFm    * 0.02;
        double contResto       = d.horasExtraResto * 0.047;
        // Worker rates: 4.7 % and 0.15 % apply to bccc, 1.6 % and 0.1 % to bccp, and the overtime
        // totals carry their own 2 % and 4.7 %. In the example: 65,80 + 22,40 + 1,40 + 2,10 =
        // 91,70.
        double totalAport      = contComunes + desempleo + formProf + mei
                               + contFm + contResto;
        // IRPF is taken on totalDevengos, which does not include the prorated share. In the
        // example, 2 % of 1200 is 24, so totalDeducir = 115,70 and liquidoTotal = 1084,30.
        double importeIrpf     = totalDevengos * (d.irpfPorcentaje / 100.0);
        double totalDeducir    = totalAport + importeIrpf;
        double liquidoTotal    = totalDevengos - totalDeducir;

        // Aportaciones empresa
        double emCC            = bccc * 0.236;
        // Employer amounts use the same bases (emCC = 1400 × 0.236 = 330,40 in the example). They
        // are printed only in the lower base table and do not change the net pay.
        double emAtep          = bccp * 0.015;
        double emDesempleo     = bccp * 0.067;
        double emFp            = bccp * 0.006;
        double emFogasa        = bccp * 0.002;
        double emMei           = bccc * 0.0075;
        double emHEfm          = d.horasExtraFm    * 0.12;
        double emHEresto       = d.horasExtraResto * 0.236;

        // ─────────────────────────────────────────────────────────────────────
        // CABECERA  (margen izquierdo=14mm, derecho=196mm)
        // ─────────────────────────────────────────────────────────────────────
        float mL = 14f, mR = 196f;
        // Header geometry in mm: left margin 14, right edge 196 (leaving 14 mm on a 210 mm page),
        // and a split at 105 into company and worker boxes with a 2 mm gap on each side.
        float colMid = 105f, hdrY = 10f, hdrH = 22f;

        // 0.2 mm expressed in points (0.2 × 2.83465), because stroke width is not converted by the
        // helpers.
        pLine.setStrokeWidth(0.56693f);
        drawRect(cv, mL, hdrY, colMid - mL - 2f, hdrH, pLine);
        // Labels sit 2 mm inside the box and values 16 mm in, on four rows 4.5 mm apart. Each text
        // size is set just before its group because the helpers read it when measuring and
        // drawing.
        setTextSize(pNormal, 6f);

        drawTextBaselineFix(cv, "EMPRESA:",       mL + 2f,   hdrY + 4f,   pNormal);
        drawTextBaselineFix(cv, "DOMICILIO:",     mL + 2f,   hdrY + 8.5f, pNormal);
        drawTextBaselineFix(cv, "CIF:",           mL + 2f,   hdrY + 13f,  pNormal);
        drawTextBaselineFix(cv, "CCC SS:",        mL + 2f,   hdrY + 17.5f,pNormal);
        setTextSize(pBold, 5.5f);
        drawTextBaselineFix(cv, checkStr(d.empresaNombre),    mL + 16f,  hdrY + 4f,   pBold);
        setTextSize(pNormal, 7f);
        drawTextBaselineFix(cv, checkStr(d.empresaDomicilio), mL + 16f,  hdrY + 8.5f, pNormal);
        drawTextBaselineFix(cv, checkStr(d.empresaCif),       mL + 16f,  hdrY + 13f,  pNormal);
        drawTextBaselineFix(cv, checkStr(d.empresaCcc),       mL + 16f,  hdrY + 17.5f,pNormal);

        drawRect(cv, colMid + 2f, hdrY, mR - colMid - 2f, hdrH, pLine);
        setTextSize(pNormal, 5.5f);
        drawTextBaselineFix(cv, "TRABAJADOR:",         colMid + 4f, hdrY + 4f,   pNormal);
        drawTextBaselineFix(cv, "NIF:",                colMid + 4f, hdrY + 8.5f, pNormal);
        drawTextBaselineFix(cv, "NAF:",                colMid + 4f, hdrY + 13f,  pNormal);
        drawTextBaselineFix(cv, "GRUPO PROFESIONAL:",  colMid + 4f, hdrY + 17.5f,pNormal);
        setTextSize(pBold, 7.5f);
        // Name uppercased with the device's default locale rules.
        drawTextBaselineFix(cv, checkStr(d.trabajadorNombre).toUpperCase(),
                            colMid + 22f, hdrY + 4f,   pBold);
        setTextSize(pNormal, 7f);
        drawTextBaselineFix(cv, checkStr(d.trabajadorNif),    colMid + 22f, hdrY + 8.5f, pNormal);
        drawTextBaselineFix(cv, checkStr(d.trabajadorNaf),    colMid + 22f, hdrY + 13f,  pNormal);
        drawTextBaselineFix(cv, d.grupoProfesional + " (" + d.grupoCotizacion + ")",
                            colMid + 22f, hdrY + 17.5f, pNormal);

        // Fila período
        float periodoY = hdrY + hdrH + 2f;
        // Period strip starts 2 mm under the header boxes and is 6 mm tall.
        drawRect(cv, mL, periodoY, mR - mL, 6f, pLine);
        setTextSize(pNormal, 6.5f);
        drawTextBaselineFix(cv, "Periodo de Liquidación:", mL + 1f, periodoY + 3f, pNormal);
        // The same month is inserted twice, lowercased. diasTrabajados is boxed and printed
        // through %s, so it appears as a plain integer.
        String periodo = String.format(Locale.getDefault(),
                "del 1 de %s al %s de %s de %s        Total dias: (%s días)",
                d.mesLiquidacion.toLowerCase(), d.ultimoDiaMes,
                d.mesLiquidacion.toLowerCase(), d.anioLiquidacion, d.diasTrabajados);
        // Right-aligned so the long period text ends 3 mm inside the right edge whatever its
        // length.
        drawTextRight(cv, periodo, mR - 3f, periodoY + 4f, pNormal);

        // ─────────────────────────────────────────────────────────────────────
        // TABLA I. DEVENGOS
        // ─────────────────────────────────────────────────────────────────────
        float y = periodoY + 10f, tableTop = y;
        // Vertical dividers sit at 140 mm and 161 mm (196 − 35); the IMPORTE heading and hints are
        // centred at 155 mm between them. tableTop is kept so the outer and divider lines can be
        // drawn down to the final y once both tables are done.
        float xDesc = mL, xImporteEnd = 140f, xTotEnd = mR - 35f;

        pLine.setStrokeWidth(0.56693f);
        drawRect(cv, mL, y, mR - mL, 5.5f, pLine);
        drawLineEx(cv, xImporteEnd, y, xImporteEnd, y + 5.5f, pLine);
        drawLineEx(cv, xTotEnd, y, xTotEnd, y + 5.5f, pLine);
        setTextSize(pBold, 7.5f);
        drawTextBaselineFix(cv, "I. DEVENGOS", xDesc + 2f, y + 3.8f, pBold);
        drawTextCenter(cv, "IMPORTE", xImporteEnd + 15f, y + 3.8f, pBold);
        drawTextCenter(cv, "TOTALES", (mR + xTotEnd) / 2f, y + 3.8f, pBold);
        // Each row moves the cursor by a fixed step (5.5 mm for items, 7 mm around headings);
        // nothing checks that y stays above the 297 mm page bottom.
        y += 7f;

        setTextSize(pBold, 7f);
        drawTextBaselineFix(cv, "1.- Percepciones Salariales", xDesc + 2f, y + 4f, pBold);
        y += 5.5f;

        setTextSize(pNormal, 7f);
        drawTextBaselineFix(cv, "Salario Base",               xDesc + 6f, y + 3.5f, pNormal);
        drawTextRight(cv,       fmt(importeBase),             mR - 4f,    y + 3.5f, pNormal);
        // Grey hint such as "30 x 40,00", centred in the IMPORTE column.
        drawTextCenter(cv, d.diasTrabajados + " x " + fmt(d.salarioDiario),
                       xImporteEnd + 15f, y + 3.5f, pGray);
        y += 5.5f;

        drawTextBaselineFix(cv, "Horas Extra (Fuerza Mayor)", xDesc + 6f, y + 3.5f, pNormal);
        drawTextRight(cv,       fmt(d.horasExtraFm),          mR - 4f,    y + 3.5f, pNormal);
        // Quantity uses one decimal through the default locale; the price goes through fmt.
        drawTextCenter(cv, String.format(Locale.getDefault(), "%.1f x %s",
                        d.cantHeFm, fmt(d.precioHeFm)),
                       xImporteEnd + 15f, y + 3.5f, pGray);
        y += 5.5f;

        drawTextBaselineFix(cv, "Horas Extra (Resto)",        xDesc + 6f, y + 3.5f, pNormal);
        drawTextRight(cv,       fmt(d.horasExtraResto),       mR - 4f,    y + 3.5f, pNormal);
        drawTextCenter(cv, String.format(Locale.getDefault(), "%.1f x %s",
                        d.cantHeResto, fmt(d.precioHeResto)),
                       xImporteEnd + 15f, y + 3.5f, pGray);
        y += 7f;

        setTextSize(pBold, 7f);
        // This section has no rows; its heading is followed directly by the rule and the total
        // line.
        drawTextBaselineFix(cv, "2.- Percepciones no salariales", xDesc + 2f, y + 3.5f, pBold);
        y += 7f;
        // Full-width rule, then a 1 mm gap before the accruals total.
        drawLineEx(cv, mL, y, mR, y, pLine);
        y += 1f;
        setTextSize(pBold, 7f);
        drawTextBaselineFix(cv, "A.- TOTAL DEVENGADO",        xDesc + 2f, y + 4f, pBold);
        drawTextRight(cv,       fmt(totalDevengos),           mR - 4f,    y + 4f, pBold);
        y += 7f;

        // ─────────────────────────────────────────────────────────────────────
        // TABLA II. DEDUCCIONES
        // ─────────────────────────────────────────────────────────────────────
        drawRect(cv, mL, y, mR - mL, 5.5f, pLine);
        setTextSize(pBold, 7f);
        drawTextBaselineFix(cv, "II. DEDUCCIONES", mL + 2f, y + 3.8f, pBold);
        y += 7f;

        setTextSize(pBold, 6f);
        drawTextBaselineFix(cv,
            "1. Aportaciones del trabajador a la S.S. Y conceptos de recaudación conjunta:",
            mL + 2f, y + 3.5f, pBold);
        y += 5.5f;

        setTextSize(pNormal, 6.5f);
        // Parallel arrays: deducLabels[i] is printed beside deducImports[i], so both must keep the
        // same order and length. The rate inside each label is plain text and has to be edited
        // together with the factor used above.
        String[] deducLabels = {
            "Contingencias Comunes (4,70%)",
            "Desempleo (1,60%)",
            "Formación Profesional (0,10%)",
            "MEI (0,15%)",
            "Horas Extra Fuerza Mayor (2,00%)",
            "Horas Extra Resto (4,70%)"
        };
        double[] deducImports = { contComunes, desempleo, formProf, mei, contFm, contResto };

        // 4.5 mm per row, so the six rows take 27 mm.
        for (int i = 0; i < deducLabels.length; i++) {
            drawTextBaselineFix(cv, deducLabels[i], mL + 8f,  y + 3.5f, pNormal);
            drawTextRight(cv, fmt(deducImports[i]), mR - 4f,  y + 3.5f, pNormal);
            y += 4.5f;
        }
        y += 1f;
        setTextSize(pBold, 7f);
        drawTextBaselineFix(cv, "TOTAL APORTACIONES", mL + 8f, y + 3.5f, pBold);
        drawTextRight(cv, fmt(totalAport),             mR - 4f, y + 3.5f, pBold);
        y += 6f;

        setTextSize(pNormal, 7f);
        // Concatenating the double gives "2.0" for 2.0, so the label reads "2. I.R.P.F. (2.0%)"
        // with a dot, unlike the comma-formatted amounts.
        drawTextBaselineFix(cv, "2. I.R.P.F. (" + d.irpfPorcentaje + "%)", mL + 2f, y + 3.5f, pNormal);
        drawTextRight(cv, fmt(importeIrpf), mR - 4f, y + 3.5f, pNormal);
        y += 5.5f;
        drawTextBaselineFix(cv, "3. Anticipos / Otros", mL + 2f, y + 3.5f, pNormal);
        // Advances/other is a fixed 0,00 and is not part of totalDeducir.
        drawTextRight(cv, "0,00", mR - 4f, y + 3.5f, pNormal);
        y += 7f;
        drawLineEx(cv, mL, y, mR, y, pLine);
        y += 1f;
        setTextSize(pBold, 7f);
        drawTextBaselineFix(cv, "B.- TOTAL A DEDUCIR", mL + 2f, y + 4f, pBold);
        drawTextRight(cv,       fmt(totalDeducir),    mR - 4f,  y + 4f, pBold);
        y += 6f;

        // The two outer verticals, both dividers and the bottom rule are drawn only now, when y
        // marks the end of the deductions table, so they span both tables.
        float tableBottom = y;
        drawLineEx(cv, mL, tableTop, mL, tableBottom, pLine);
        drawLineEx(cv, mR, tableTop, mR, tableBottom, pLine);
        drawLineEx(cv, xImporteEnd, tableTop, xImporteEnd, tableBottom, pLine);
        drawLineEx(cv, xTotEnd, tableTop, xTotEnd, tableBottom, pLine);
        drawLineEx(cv, mL, tableBottom, mR, tableBottom, pLine);

        // ─────────────────────────────────────────────────────────────────────
        // LÍQUIDO A PERCIBIR — caja gris con borde doble
        // ─────────────────────────────────────────────────────────────────────
        y += 4f;
        // 0.35 mm in points, heavier than the table lines.
        pLine.setStrokeWidth(0.9921275f);
        float boxH = 7.5f;
        drawRect(cv, mL, y, mR - mL, boxH, pLine);
        // The grey fill runs from 145 mm to the right edge and is 1 mm shorter than the outer box.
        // The stroked rectangle over it is 1 mm taller than the outer box, which gives the doubled
        // border on the amount side.
        float splitX = 145f;
        drawRectFill(cv, splitX, y, mR - splitX, boxH - 1f, pFillGray);
        drawRect(cv, splitX, y, mR - splitX, boxH + 1f, pLine);

        setTextSize(pBold, 8.5f);
        drawTextBaselineFix(cv, "LÍQUIDO A PERCIBIR (A - B)", mL + 2f, y + 3.5f, pBold);
        setTextSize(pBold, 9.5f);
        // liquidoTotal is negative when deductions exceed accruals, and fmt then prints it with a
        // leading minus sign.
        drawTextRight(cv, fmt(liquidoTotal) + " €", mR - 5f, y + 3.5f, pBold);
        y += 10f;

        // Pie de firma
        setTextSize(pNormal, 6.5f);
        // Here y is used directly as the text bottom, 10 mm below the top of the net-pay box.
        drawTextBaselineFix(cv, "Firma y Sello de la Empresa", mL + 5f, y, pNormal);
        // Built from the raw fields as day/month name/year, with the month exactly as stored and a
        // fixed place name.
        String fechaDoc = "A Coruña, a " + d.ultimoDiaMes + "/" + d.mesLiquidacion
                          + "/" + d.anioLiquidacion;
        drawTextRight(cv, fechaDoc, mR - 5f, y, pNormal);
        y += 6f;

        // ─────────────────────────────────────────────────────────────────────
        // DETERMINACIÓN DE BASES DE COTIZACIÓN
        // ─────────────────────────────────────────────────────────────────────
        pLine.setStrokeWidth(0.4251975f);
        // Thinner 0.15 mm strokes (in points) for the base table that follows.
        setTextSize(pBold, 5.5f);
        drawTextBaselineFix(cv,
            "DETERMINACIÓN DE BASES DE COTIZACIÓN A LA S.S Y CONCEPTOS DE "
            + "RECAUDACIÓN CONJUNTA Y DE LA BASE SUJETA A RETENCIÓN DEL I.R.P.F:",
            mL, y + 1f, pBold);
        y += 2.5f;

        // Column anchors in mm: concept text starts at 15, bases are right-aligned at 115, rate
        // text starts at 138, and employer amounts are right-aligned at 190 (cEmpr + 15) while
        // their heading is centred at 175.
        float cConcepto = mL + 1f, cBase = 115f, cTipo = 138f, cEmpr = 175f;
        drawLineEx(cv, mL, y, mR, y, pLine);
        setTextSize(pBold, 5f);
        drawTextBaselineFix(cv, "CONCEPTO",        cConcepto, y + 2.5f, pBold);
        drawTextRight(cv,       "BASE",            cBase,     y + 2.5f, pBold);
        drawTextBaselineFix(cv, "TIPO",            cTipo,     y + 2.5f, pBold);
        drawTextCenter(cv,      "APORT. EMPRESA",  cEmpr,     y + 2.5f, pBold);
        y += 3.5f;
        drawLineEx(cv, mL, y, mR, y, pLine);

        setTextSize(pNormal, 5f);
        // Rows step by 3 mm with 5 pt text, and y is the text bottom of each row rather than its
        // top.
        y += 3f;
        drawTextBaselineFix(cv, "1. Contingencias Comunes",        cConcepto,  y, pNormal);
        drawTextRight(cv,       fmt(bccc),                          cBase,      y, pNormal);
        // Fixed text that must match the 0.236 factor used for emCC.
        drawTextBaselineFix(cv, "23,60%",                          cTipo,      y, pNormal);
        drawTextRight(cv,       fmt(emCC),                          cEmpr + 15f,y, pNormal);
        y += 3f;
        // bccp is printed once on this row; the following employer items derive from it, except
        // MEI, which uses bccc.
        drawTextBaselineFix(cv, "2. Contingencias Profesionales",  cConcepto,  y, pNormal);
        drawTextRight(cv,       fmt(bccp),                          cBase,      y, pNormal);
        y += 3f;
        drawTextBaselineFix(cv, "   - AT y EP (1,50%)",            cConcepto,  y, pNormal);
        drawTextRight(cv,       fmt(emAtep),                        cEmpr + 15f,y, pNormal);
        y += 3f;
        drawTextBaselineFix(cv, "   - Desempleo (6,70%)",          cConcepto,  y, pNormal);
        drawTextRight(cv,       fmt(emDesempleo),                   cEmpr + 15f,y, pNormal);
        y += 3f;
        drawTextBaselineFix(cv, "   - Form. Prof. (0,60%)",        cConcepto,  y, pNormal);
        drawTextRight(cv,       fmt(emFp),                          cEmpr + 15f,y, pNormal);
        y += 3f;
        drawTextBaselineFix(cv, "   - FOGASA (0,20%)",             cConcepto,  y, pNormal);
        drawTextRight(cv,       fmt(emFogasa),                      cEmpr + 15f,y, pNormal);
        y += 3f;
        drawTextBaselineFix(cv, "   - MEI Empresa (0,75%)",        cConcepto,  y, pNormal);
        drawTextRight(cv,       fmt(emMei),                         cEmpr + 15f,y, pNormal);
        y += 4f;

        // Short rule under the employer amounts, from 133 mm to 191 mm, 1 mm above the total line.
        drawLineEx(cv, cTipo - 5f, y - 1f, mR - 5f, y - 1f, pLine);
        setTextSize(pBold, 5f);
        drawTextBaselineFix(cv, "TOTAL APORTACIONES EMPRESA", cConcepto + 10f, y + 1.2f, pBold);

        // The total also adds emHEfm and emHEresto, which are printed below it in rows 3 and 4.
        // Example with no overtime and both bases at 1400: 330,40 + 21,00 + 93,80 + 8,40 + 2,80 +
        // 10,50 = 466,90.
        double totalEmpresa = emCC + emAtep + emDesempleo + emFp + emFogasa
                            + emMei + emHEfm + emHEresto;
        drawTextRight(cv, fmt(totalEmpresa), cEmpr + 15f, y + 1.2f, pBold);
        y += 4.5f;
        drawLineEx(cv, mL, y, mR, y, pLine);

        // Bases restantes
        setTextSize(pNormal, 5f);
        y += 3f;
        drawTextBaselineFix(cv, "3. Base H.E. Fuerza Mayor", cConcepto, y, pNormal);
        drawTextRight(cv, fmt(d.horasExtraFm), cBase,       y, pNormal);
        drawTextRight(cv, fmt(emHEfm),         cEmpr + 15f, y, pNormal);
        y += 3f;
        drawTextBaselineFix(cv, "4. Base H.E. Resto", cConcepto, y, pNormal);
        drawTextRight(cv, fmt(d.horasExtraResto), cBase,       y, pNormal);
        drawTextRight(cv, fmt(emHEresto),         cEmpr + 15f, y, pNormal);
        y += 3f;
        // The IRPF base printed here is totalDevengos, the same value the IRPF deduction was
        // computed from, so the two rows always agree.
        drawTextBaselineFix(cv, "5. Base IRPF", cConcepto, y, pNormal);
        drawTextRight(cv, fmt(totalDevengos), cBase, y, pNormal);
        drawTextBaselineFix(cv, "Ret. (" + d.irpfPorcentaje + "%):", cTipo - 5f, y, pNormal);
        drawTextRight(cv, fmt(importeIrpf), cEmpr + 15f, y, pNormal);
        y += 4f;
        drawLineEx(cv, mL, y, mR, y, pLine);

        // ─────────────────────────────────────────────────────────────────────
        // Guardar y abrir
        // ─────────────────────────────────────────────────────────────────────
        doc.finishPage(page);
        // finishPage has to come before writeTo inside guardarYabrirPdf, which also closes the
        // document, so it cannot be drawn on again after this call.
        File pdfFile = guardarYabrirPdf(ctx, doc, d);
        return pdfFile;
    }

    // ═════════════════════════════════════════════════════════════════════════
    // guardarYabrirPdf — guarda el PDF y lo abre con el visor del sistema
    // ═════════════════════════════════════════════════════════════════════════
    public File guardarYabrirPdf(Context ctx, PdfDocument doc, NominaData d) {
        // Writes the document to storage, closes it whether or not writing succeeded, shows a
        // toast, then opens the result. The name "Nomina_<NIF>_<mes>_<año>.pdf" is the same one
        // abrirPdfGuardado later looks for.
        String fileName = "Nomina_" + checkStr(d.trabajadorNif) + "_"
                + d.mesLiquidacion + "_" + d.anioLiquidacion + ".pdf";

        File pdfFile = null;
        OutputStream out = null;
        Uri savedUri = null;

        try {
            // On API 29 and above, the public Downloads/Nominas folder is reached through a
            // MediaStore insert with RELATIVE_PATH; older versions write a File there directly.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // Android 10+ (API 29+)
                ContentValues values = new ContentValues();
                values.put(MediaStore.Downloads.DISPLAY_NAME, fileName);
                values.put(MediaStore.Downloads.MIME_TYPE, "application/pdf");
                values.put(MediaStore.Downloads.RELATIVE_PATH, Environment.DIRECTORY_DOWNLOADS + "/Nominas");

                savedUri = ctx.getContentResolver().insert(
                        MediaStore.Downloads.EXTERNAL_CONTENT_URI,
                        values);
                // insert can return null; out then stays null, and only the cache copy below is
                // written.
                if (savedUri != null) {
                    out = ctx.getContentResolver().openOutputStream(savedUri);
                }
                // The PDF is first written to the cache directory, which gives a real File to
                // return and is the first place abrirPdfGuardado checks. Its bytes are then copied
                // into the MediaStore stream in 4 KB chunks.
                pdfFile = new File(ctx.getCacheDir(), fileName);
                FileOutputStream fos = new FileOutputStream(pdfFile);
                doc.writeTo(fos);
                fos.close();
                if (out != null) {
                    FileInputStream is = new FileInputStream(pdfFile);
                    byte[] buffer = new byte[4096];
                    int len;
                    while ((len = is.read(buffer)) > 0) {
                        out.write(buffer, 0, len);
                    }
                    is.close();
                }
            } else {
                // Android 9 o inferior
                File dir = new File(Environment.getExternalStoragePublicDirectory(
                        Environment.DIRECTORY_DOWNLOADS), "Nominas");
                // The result of mkdirs is not checked; if the folder is missing afterwards, the
                // FileOutputStream below throws and the catch reports it.
                if (!dir.exists()) {
                    dir.mkdirs();
                }
                pdfFile = new File(dir, fileName);
                out = new FileOutputStream(pdfFile);
                doc.writeTo(out);
                // The content URI comes from FileProvider with authority "<package>.provider",
                // which must match a provider declared for the app that covers this folder.
                savedUri = FileProvider.getUriForFile(ctx, ctx.getPackageName() + ".provider", pdfFile);
            }

            Toast.makeText(ctx, "Nómina guardada en Descargas/Nominas", Toast.LENGTH_SHORT).show();

        } catch (IOException e) {
            // Failures surface only as a toast; the method still returns pdfFile and still opens
            // whatever URI or file had been set before the error.
            e.printStackTrace();
            Toast.makeText(ctx, "Error al guardar la nómina: " + e.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            // out is closed here for both branches, and doc.close() releases the PdfDocument even
            // when writing failed.
            if (out != null) {
                try { out.close(); } catch (IOException e) { e.printStackTrace(); }
            }
            doc.close();
        }

        // Abrir el PDF con el visor del sistema
        if (savedUri != null) {
            // A MediaStore or FileProvider URI is preferred; the plain File is opened only when no
            // URI was obtained, for example when insert returned null.
            abrirUri(ctx, savedUri);
        } else if (pdfFile != null) {
            abrirArchivo(ctx, pdfFile);
        }
        return pdfFile;
    }

    // ═════════════════════════════════════════════════════════════════════════
    // abrirPdfGuardado — abre un PDF ya guardado si existe, o lo descarga y lo abre
    // ═════════════════════════════════════════════════════════════════════════
    public void abrirPdfGuardado(Context ctx, String rutaRelativa) {
        // A null or empty path stops here with a toast, so descargarYabrirPdf never receives an
        // empty string.
        if (rutaRelativa == null || rutaRelativa.isEmpty()) {
            Toast.makeText(ctx, "Ruta del PDF no disponible", Toast.LENGTH_SHORT).show();
            return;
        }

        // 1. Extraer solo el nombre del archivo para buscarlo en el caché o descargas
        String nombreArchivo = new File(rutaRelativa).getName();
        // Only the last path segment is used locally, so two server paths ending in the same file
        // name resolve to the same cached or downloaded file. Lookup order is the cache directory,
        // then Downloads/Nominas, then a download.
        File archivoEnCache = new File(ctx.getCacheDir(), nombreArchivo);
        File archivoEnDownloads = new File(
                new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "Nominas"),
                nombreArchivo
        );

        if (archivoEnCache.exists()) {
            abrirArchivo(ctx, archivoEnCache);
        } else if (archivoEnDownloads.exists()) {
            abrirArchivo(ctx, archivoEnDownloads);
        } else {
            // 2. Si no lo tenemos en local, lo descargamos del servidor
            descargarYabrirPdf(ctx, rutaRelativa);
        }
    }

    /**
     * Turns rutaRelativa into an absolute URL, downloads it into the cache directory under its own
     * file name and opens it; that cached copy is what abrirPdfGuardado finds on the next call.
     */
    private void descargarYabrirPdf(Context ctx, String rutaRelativa) {
        String urlCompleta = rutaRelativa;

        // Si no es una URL absoluta, construimos la ruta relativa a partir de la URL base
        if (!rutaRelativa.startsWith("http")) {
            // Example: "./pdfs/Nomina_A.pdf" loses its "./" prefix and becomes
            // "pdfs/Nomina_A.pdf", which is then appended to the base URL's folder. A path already
            // starting with "http" (which includes "https") is used unchanged.
            String cleanPath = rutaRelativa;
            // Si la ruta empieza por "./"
            if (cleanPath.startsWith("./")) {
                cleanPath = cleanPath.substring(2);
            }
            // Si la ruta empieza por "/"
            else if (cleanPath.startsWith("/")) {
                cleanPath = cleanPath.substring(1);
            }

            // Base de las conexiones de la aplicación ("...admin/" + "nominas.php")
            String baseUrl = "https://empresa.example/admin/nominas.php";

            // Cortamos la base para dejar la URL del directorio '/admin/'
            int lastSlash = baseUrl.lastIndexOf("/");
            // Keeping everything up to and including the last slash drops the script name, so the
            // relative path resolves against its folder.
            if (lastSlash != -1) {
                String basePath = baseUrl.substring(0, lastSlash + 1); // ej. "https://empresa.example/admin/"
                urlCompleta = basePath + cleanPath;
            } else {
                urlCompleta = "http://empresa.example/admin/" + cleanPath;
            }
        }

        // Codifica los espacios en blanco de la URL
        urlCompleta = urlCompleta.replace(" ", "%20");
        // Only spaces are percent-encoded. The value is copied into a final local so the anonymous
        // classes below can capture it.
        final String finalUrl = urlCompleta;

        // The name comes from the original path, not the built URL, so it matches the name
        // abrirPdfGuardado searched for.
        final String nombreArchivo = new File(rutaRelativa).getName();

        Toast.makeText(ctx, "Abriendo nómina...", Toast.LENGTH_SHORT).show();

        // Descarga en segundo plano con la clase Hilo
        final Context contextFinal = ctx;
        // Hilo is given a callback whose finHilo receives a result string, and tareaSegundoPlano
        // is overridden to produce "OK" or an error text; lanzarHilo is called on the new instance
        // at the end.
        new Hilo(new Hilo.iHilo() {
            @Override
            public void finHilo(String resultado) {
                // Only the exact string "OK" counts as success; any other value is shown to the
                // user as the error text.
                if ("OK".equals(resultado)) {
                    // Una vez descargado, buscamos el archivo guardado y lo mostramos por pantalla
                    File archivoDescargado = new File(contextFinal.getCacheDir(), nombreArchivo);
                    // Checking both existence and non-zero length means an empty response body is
                    // reported instead of opened.
                    if (archivoDescargado.exists() && archivoDescargado.length() > 0) {
                        abrirArchivo(contextFinal, archivoDescargado);
                    } else {
                        Toast.makeText(contextFinal, "Error: El archivo descargado está vacío o no existe", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    // Muestra el motivo del fallo (ej: "Error 404 en el servidor (URL)")
                    Toast.makeText(contextFinal, "Error de descarga: " + resultado, Toast.LENGTH_LONG).show();
                }
            }
        }) {
            @Override
            protected String tareaSegundoPlano() {
                // Declared outside the try so the finally block can close whatever was actually
                // opened.
                HttpURLConnection connection = null;
                InputStream input = null;
                OutputStream output = null;
                try {
                    URL url = new URL(finalUrl);
                    connection = (HttpURLConnection) url.openConnection();
                    // 10 s to connect and 20 s between reads; a timeout arrives as an exception
                    // and is returned as its class name and message.
                    connection.setConnectTimeout(10000);
                    connection.setReadTimeout(20000);
                    connection.setRequestProperty("User-Agent", "Android");
                    connection.connect();

                    // Comprueba la respuesta del servidor
                    int responseCode = connection.getResponseCode();
                    // Any status other than 200 is returned as an error string carrying the code
                    // and the URL, and nothing is written.
                    if (responseCode != HttpURLConnection.HTTP_OK) {
                        return "Error " + responseCode + " en el servidor (URL: " + finalUrl + ")";
                    }

                    // 3. Guardamos el PDF en el caché local temporal
                    File outputFile = new File(contextFinal.getCacheDir(), nombreArchivo);
                    // The target is the cache file named nombreArchivo, overwriting any earlier
                    // file with that name.
                    input = new BufferedInputStream(connection.getInputStream());
                    output = new FileOutputStream(outputFile);

                    // Copies in 8 KB chunks until read returns -1 at end of stream.
                    byte[] buffer = new byte[8192];
                    int count;
                    while ((count = input.read(buffer)) != -1) {
                        output.write(buffer, 0, count);
                    }
                    output.flush();
                    return "OK";
                } catch (Exception e) {
                    // Every exception, not only IOException, is turned into a "Class: message"
                    // string.
                    return e.getClass().getSimpleName() + ": " + e.getMessage();
                } finally {
                    // Streams are closed in reverse order of opening; close errors are ignored
                    // because the result string has already been chosen.
                    try { if (output != null) output.close(); } catch (IOException ignored) {}
                    try { if (input != null) input.close(); } catch (IOException ignored) {}
                    if (connection != null) connection.disconnect();
                }
            }
        }.lanzarHilo();
    }

    // ── Abrir PDF desde archivo local (Caché o Descargas) ───────────────────
    private void abrirArchivo(Context ctx, File file) {
        // FileProvider throws IllegalArgumentException when the file lies outside the paths
        // configured for the provider; that case is caught and shown as a permissions message.
        try {
            Uri uri = FileProvider.getUriForFile(
                    ctx, ctx.getPackageName() + ".provider", file);
            abrirUri(ctx, uri);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            Toast.makeText(ctx, "Error de permisos con el archivo: " + file.getName(), Toast.LENGTH_LONG).show();
        }
    }

    // ── Disparar el Intent para abrir el PDF ─────────────────────────────────
    private void abrirUri(Context ctx, Uri uri) {
        // The read-permission flag lets the viewer app open the content URI; the catch covers the
        // case where no activity handles PDFs.
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "application/pdf");
        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        try {
            ctx.startActivity(intent);
        } catch (Exception e) {
            Toast.makeText(ctx, "Instala un lector de PDF para abrir la nómina", Toast.LENGTH_SHORT).show();
        }
    }

    // ═════════════════════════════════════════════════════════════════════════
    // Helpers privados
    // ═════════════════════════════════════════════════════════════════════════

    /** Formatea double con 2 decimales, separador coma (formato español). */
    private static String fmt(double val) {
        // Locale.GERMANY gives a dot for thousands and a comma for decimals whatever the device
        // locale, e.g. 1084.3 becomes "1.084,30".
        return String.format(Locale.GERMANY, "%,.2f", val);
    }

    /**
     * Lets null strings print as empty text.
     */
    private static String checkStr(String s) {
        return s != null ? s : "";
    }

    /**
     * The size is passed through unchanged; on a PdfDocument canvas one unit is one point, so 7f
     * means 7 pt text.
     */
    private static void setTextSize(Paint p, float sizePt) {
        p.setTextSize(sizePt);
    }

    /**
     * x is the left edge and y the bottom of the descenders: the baseline is raised by the font's
     * descent so letters sit just above y.
     */
    private static void drawTextBaselineFix(Canvas cv, String text,
                float xMm, float yMm, Paint p) {
        float xPt = xMm * MM_TO_PT;
        float yPt = yMm * MM_TO_PT;
        Paint.FontMetrics fm = p.getFontMetrics();
        cv.drawText(text, xPt, yPt - fm.descent, p);
    }

    /**
     * x is the right edge; the measured text width in points is subtracted after conversion, so
     * amounts line up on their last digit.
     */
    private static void drawTextRight(Canvas cv, String text,
                float xRightMm, float yMm, Paint p) {
        float xPt   = xRightMm * MM_TO_PT;
        float yPt   = yMm * MM_TO_PT;
        float textW = p.measureText(text);
        Paint.FontMetrics fm = p.getFontMetrics();
        cv.drawText(text, xPt - textW, yPt - fm.descent, p);
    }

    /**
     * Centres on x by subtracting half the measured width; the vertical rule is the same as
     * drawTextBaselineFix.
     */
    private static void drawTextCenter(Canvas cv, String text,
                float centerXMm, float yMm, Paint p) {
        float cxPt  = centerXMm * MM_TO_PT;
        float yPt   = yMm * MM_TO_PT;
        float textW = p.measureText(text);
        Paint.FontMetrics fm = p.getFontMetrics();
        cv.drawText(text, cxPt - textW / 2f, yPt - fm.descent, p);
    }

    /**
     * Takes origin plus width and height in mm and converts both corners; whether it strokes or
     * fills depends on the paint's style.
     */
    private static void drawRect(Canvas cv, float xMm, float yMm,
                float wMm, float hMm, Paint p) {
        float l = xMm        * MM_TO_PT;
        float t = yMm        * MM_TO_PT;
        float r = (xMm+wMm)  * MM_TO_PT;
        float b = (yMm+hMm)  * MM_TO_PT;
        cv.drawRect(l, t, r, b, p);
    }

    /**
     * Same geometry as drawRect; it fills only because it is called with pFillGray, whose style is
     * FILL.
     */
    private static void drawRectFill(Canvas cv, float xMm, float yMm,
                float wMm, float hMm, Paint p) {
        float l = xMm        * MM_TO_PT;
        float t = yMm        * MM_TO_PT;
        float r = (xMm+wMm)  * MM_TO_PT;
        float b = (yMm+hMm)  * MM_TO_PT;
        cv.drawRect(l, t, r, b, p);
    }

    /**
     * Converts both endpoints from mm; line thickness comes from the paint's stroke width, which
     * is already in points.
     */
    private static void drawLineEx(Canvas cv, float x1Mm, float y1Mm,
                float x2Mm, float y2Mm, Paint p) {
        cv.drawLine(x1Mm*MM_TO_PT, y1Mm*MM_TO_PT, x2Mm*MM_TO_PT, y2Mm*MM_TO_PT, p);
    }
}
