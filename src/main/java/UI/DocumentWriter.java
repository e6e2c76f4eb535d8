/*
 * Collects a workbook's content in memory and writes it as an .xlsx in one pass. Callers register
 * fonts, colours, border styles, number formats, strings and cell formats in shared index tables,
 * and record cells, merges, pictures and shapes into the current CommandList. complete() turns
 * each cell-format entry into a POI cell style, builds each sheet in list order and saves the
 * file. Indexes handed out earlier are used as array positions at write time, so every table entry
 * a cell refers to must be registered before complete() runs.
 */
package UI;

import java.awt.Color;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.List;
import java.util.TreeMap;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;

import org.apache.poi.ss.usermodel.BorderStyle;
import org.apache.poi.ss.usermodel.FillPatternType;
import org.apache.poi.ss.usermodel.Font;
import org.apache.poi.ss.usermodel.HorizontalAlignment;
import org.apache.poi.ss.usermodel.PageMargin;
import org.apache.poi.ss.usermodel.ShapeTypes;
import org.apache.poi.ss.usermodel.VerticalAlignment;
import org.apache.poi.ss.usermodel.Workbook;
import org.apache.poi.ss.util.CellRangeAddress;
import org.apache.poi.ss.util.WorkbookUtil;
import org.apache.poi.util.Units;
import org.apache.poi.xssf.usermodel.XSSFCell;
import org.apache.poi.xssf.usermodel.XSSFCellStyle;
import org.apache.poi.xssf.usermodel.XSSFClientAnchor;
import org.apache.poi.xssf.usermodel.XSSFColor;
import org.apache.poi.xssf.usermodel.XSSFDrawing;
import org.apache.poi.xssf.usermodel.XSSFFont;
import org.apache.poi.xssf.usermodel.XSSFPrintSetup;
import org.apache.poi.xssf.usermodel.XSSFRow;
import org.apache.poi.xssf.usermodel.XSSFSheet;
import org.apache.poi.xssf.usermodel.XSSFSimpleShape;
import org.apache.poi.xssf.usermodel.XSSFWorkbook;
import org.apache.poi.xssf.usermodel.extensions.XSSFCellBorder.BorderSide;
import org.openxmlformats.schemas.spreadsheetml.x2006.main.CTCol;

/**
 * Workbook builder: the sheets and the workbook-wide index tables; complete() writes the .xlsx.
 * Index 0 of the font, colour, style, number format and cell format tables is the default (no
 * fill, no border, General). A style map names each border side ("top", "bottom", "left",
 * "right") with a border style name such as "thin" and its colour ("topColor", ...) as "RRGGBB".
 */
public class DocumentWriter {
    /**
     * Alignment codes 0-2 index these arrays (hAlign 2 is RIGHT, vAlign 0 is TOP); codes outside
     * 0-2 leave the style's default alignment.
     */
    private static final HorizontalAlignment[] H_ALIGN = { HorizontalAlignment.LEFT,
            HorizontalAlignment.CENTER, HorizontalAlignment.RIGHT };
    private static final VerticalAlignment[] V_ALIGN = { VerticalAlignment.TOP,
            VerticalAlignment.CENTER, VerticalAlignment.BOTTOM };
    /**
     * createCellStyles reads border colours in this order: each name plus "Color" is a style-map
     * key, and its upper-case form is a BorderSide constant.
     */
    private static final String[] SIDES = { "top", "bottom", "left", "right" };

    int formatVersion;
    String title;
    String subject;
    String outputFile;
    PageSetup pageSetup = new PageSetup();
    boolean fitToPage;
    /**
     * Sheets in output order; a sheet's position here decides its tab order and its default name
     * "SheetN".
     */
    ArrayList sheets = new ArrayList();
    /**
     * Target of getCommandList, addImage and the sheet content calls until selectSheet or addSheet
     * changes it.
     */
    CommandList current;
    /**
     * Workbook-wide tables: an index one of them returns is stored in cells or cell formats, then
     * resolved against the same table in complete().
     */
    Table strings = new Table();
    Table fonts = new Table();
    Table colors = new Table();
    Table styles = new Table();
    Table numberFormats = new Table();
    Table cellFormats = new Table();

    public DocumentWriter(int formatVersion, String title, String subject) {
        this.formatVersion = formatVersion;
        this.title = title;
        this.subject = subject;
        this.current = new CommandList();
        sheets.add(current);
        // Index 0 of these four tables is a null placeholder added straight to items with no
        // positions entry, so indexOf never hands out 0 for them and 0 means "none".
        fonts.items.add(null);
        colors.items.add(null);
        styles.items.add(null);
        numberFormats.items.add(null);
        // The all-zero cell format takes index 0 as a real key, so getCellFormatIndex(0, 0, 0, 0,
        // 0, 0) returns 0 and cells with format 0 get the default style.
        cellFormats.indexOf(Arrays.asList(0, 0, 0, 0, 0, 0));
    }

    public void setOutputFile(String outputFile) {
        this.outputFile = outputFile;
    }

    public void setPageSetup(PageSetup pageSetup) {
        this.pageSetup = pageSetup;
    }

    public void setFitToPage(boolean fitToPage) {
        this.fitToPage = fitToPage;
    }

    public CommandList getCommandList() {
        return current;
    }

    /**
     * The index is a position in sheets; later addImage and CommandList calls go to that sheet.
     */
    public void selectSheet(int index) {
        current = (CommandList) sheets.get(index);
    }

    public void addSheet(int index, String name) {
        // The constructor's sheet is taken over while nothing has been written to it.
        if ((sheets.size() == 1) && "".equals(current.sheetName) &&
                current.cells.isEmpty() && current.shapes.isEmpty() &&
                current.pictures.isEmpty()) {
            current.sheetName = name;

            return;
        }

        // Otherwise a new sheet is inserted at index and later sheets shift one place; sheets.add
        // throws IndexOutOfBoundsException when index exceeds the sheet count.
        current = new CommandList();
        current.sheetName = name;
        sheets.add(index, current);
    }

    /**
     * Builds the whole workbook from the tables and sheets, then writes it to outputFile, which
     * must be set first. The workbook is closed on exit, and any IOException is rethrown
     * unchecked.
     */
    public void complete() {
        try (XSSFWorkbook workbook = new XSSFWorkbook()) {
            workbook.getProperties().getCoreProperties().setTitle(title);
            workbook.getProperties().getCoreProperties().setSubjectProperty(subject);

            // The styles must exist before writeSheet runs, because it looks up each cell's format
            // index in this array.
            XSSFCellStyle[] cellStyles = createCellStyles(workbook);

            for (int i = 0; i < sheets.size(); i++) {
                writeSheet(workbook, (CommandList) sheets.get(i), i, cellStyles);
            }

            try (FileOutputStream out = new FileOutputStream(outputFile)) {
                workbook.write(out);
            }
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /**
     * Registers a colour so getColorIndex can find it; null is ignored, and a colour already
     * present keeps its first index.
     */
    public void addColor(Color color) {
        if (color != null) {
            colors.indexOf(color);
        }
    }

    /**
     * Equal argument lists share one index; createCellStyles reads the list back by position as
     * (name, style, size, underline, strikethrough, color).
     */
    public int getFontIndex(String name, int style, int size,
        boolean underline, boolean strikethrough, Color color) {
        return fonts.indexOf(Arrays.asList(name, style, size, underline,
                strikethrough, color));
    }

    /**
     * Looks up without registering: null, or a colour never passed to addColor, gives -1, which
     * createCellStyles treats as no fill.
     */
    public int getColorIndex(Color color) {
        Integer index = (color == null) ? null
                                        : (Integer) colors.positions.get(color);

        return (index == null) ? -1 : index.intValue();
    }

    /**
     * A null or empty map means no borders (index 0). The map is copied, so later changes to the
     * caller's map cannot alter the stored key; equal maps share an index.
     */
    public int getStyleIndex(Hashtable styleMap) {
        if ((styleMap == null) || styleMap.isEmpty()) {
            return 0;
        }

        return styles.indexOf(new Hashtable(styleMap));
    }

    /**
     * A null or empty pattern gives 0, which keeps the General format.
     */
    public int getNumberFormatIndex(String pattern) {
        if ((pattern == null) || "".equals(pattern)) {
            return 0;
        }

        return numberFormats.indexOf(pattern);
    }

    /**
     * A negative style index is clamped to 0 (no border). Example: style -1, bgColor 3, font 2 and
     * zeros elsewhere are stored as [0, 3, 2, 0, 0, 0], the order createCellStyles reads.
     */
    public int getCellFormatIndex(int style, int bgColor, int font,
        int numberFormat, int hAlign, int vAlign) {
        return cellFormats.indexOf(Arrays.asList(Math.max(style, 0), bgColor,
                font, numberFormat, hAlign, vAlign));
    }

    /**
     * Unlike the other tables, strings has no placeholder, so the first distinct text gets index
     * 0.
     */
    public int getStringIndex(String text) {
        return strings.indexOf(text);
    }

    public void addImage(Image image, boolean jpeg) throws IOException {
        // ImageIcon waits until a toolkit image (e.g. from getScaledInstance) has loaded.
        ImageIcon icon = new ImageIcon(image);
        // JPEG has no alpha channel, so the image is drawn onto an opaque RGB buffer with white
        // behind transparent pixels; PNG keeps ARGB transparency.
        BufferedImage buffer = new BufferedImage(icon.getIconWidth(),
                icon.getIconHeight(),
                jpeg ? BufferedImage.TYPE_INT_RGB : BufferedImage.TYPE_INT_ARGB);
        buffer.getGraphics().drawImage(icon.getImage(), 0, 0,
            jpeg ? Color.WHITE : null, null);

        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(buffer, jpeg ? "jpeg" : "png", bytes);
        // The bytes go to the current sheet; the first call on a sheet becomes picture 1 there,
        // which ImageCommand id 1 refers to.
        current.pictures.add(bytes.toByteArray());
    }

    /**
     * Builds one XSSFCellStyle per cell-format entry in table order, so an array index equals the
     * cell format index stored in cells.
     */
    private XSSFCellStyle[] createCellStyles(XSSFWorkbook workbook) {
        XSSFFont[] poiFonts = new XSSFFont[fonts.items.size()];
        // Font index 0 maps to the workbook's built-in default font rather than to a new font.
        poiFonts[0] = workbook.getFontAt(0);

        for (int i = 1; i < poiFonts.length; i++) {
            List font = (List) fonts.items.get(i);
            int style = ((Integer) font.get(1)).intValue();
            int size = ((Integer) font.get(2)).intValue();
            poiFonts[i] = workbook.createFont();

            if (font.get(0) != null) {
                poiFonts[i].setFontName((String) font.get(0));
            }

            // A size of 0 or less keeps POI's default height.
            if (size > 0) {
                poiFonts[i].setFontHeightInPoints((short) size);
            }

            // The style value uses java.awt.Font bits; for example BOLD | ITALIC (3) sets both.
            poiFonts[i].setBold((style & java.awt.Font.BOLD) != 0);
            poiFonts[i].setItalic((style & java.awt.Font.ITALIC) != 0);

            if (Boolean.TRUE.equals(font.get(3))) {
                poiFonts[i].setUnderline(Font.U_SINGLE);
            }

            poiFonts[i].setStrikeout(Boolean.TRUE.equals(font.get(4)));

            if (font.get(5) != null) {
                poiFonts[i].setColor(new XSSFColor((Color) font.get(5), null));
            }
        }

        XSSFCellStyle[] cellStyles = new XSSFCellStyle[cellFormats.items.size()];

        for (int i = 0; i < cellStyles.length; i++) {
            List format = (List) cellFormats.items.get(i);
            int border = ((Integer) format.get(0)).intValue();
            int fill = ((Integer) format.get(1)).intValue();
            int numberFormat = ((Integer) format.get(3)).intValue();
            int hAlign = ((Integer) format.get(4)).intValue();
            int vAlign = ((Integer) format.get(5)).intValue();
            XSSFCellStyle style = workbook.createCellStyle();

            style.setFont(poiFonts[((Integer) format.get(2)).intValue()]);

            // A fill index of 0 or -1 (an unregistered colour) leaves the cell unfilled.
            if (fill > 0) {
                style.setFillForegroundColor(new XSSFColor(
                        (Color) colors.items.get(fill), null));
                style.setFillPattern(FillPatternType.SOLID_FOREGROUND);
            }

            if (border > 0) {
                // Sides missing from the map get NONE. A name is upper-cased to a BorderStyle
                // constant, so "thin" becomes THIN, and a name with no such constant throws
                // IllegalArgumentException.
                Hashtable map = (Hashtable) styles.items.get(border);
                style.setBorderTop(toBorder(map.get("top")));
                style.setBorderBottom(toBorder(map.get("bottom")));
                style.setBorderLeft(toBorder(map.get("left")));
                style.setBorderRight(toBorder(map.get("right")));

                for (int j = 0; j < SIDES.length; j++) {
                    Object color = map.get(SIDES[j] + "Color");

                    if (color != null) {
                        // For example, "topColor" set to "FF0000" gives BorderSide.TOP a red
                        // border.
                        style.setBorderColor(BorderSide.valueOf(
                                SIDES[j].toUpperCase()),
                            new XSSFColor(toColor((String) color), null));
                    }
                }
            }

            if (numberFormat > 0) {
                // getFormat returns the id of an existing matching format or adds the pattern as a
                // new one.
                style.setDataFormat(workbook.createDataFormat()
                                            .getFormat((String) numberFormats.items.get(numberFormat)));
            }

            if ((hAlign >= 0) && (hAlign < H_ALIGN.length)) {
                style.setAlignment(H_ALIGN[hAlign]);
            }

            if ((vAlign >= 0) && (vAlign < V_ALIGN.length)) {
                style.setVerticalAlignment(V_ALIGN[vAlign]);
            }

            cellStyles[i] = style;
        }

        return cellStyles;
    }

    /**
     * Creates one sheet and fills it in a fixed order: print setup, column widths, row heights,
     * page breaks, cells, merges, then pictures and shapes.
     */
    private void writeSheet(XSSFWorkbook workbook, CommandList list,
        int number, XSSFCellStyle[] cellStyles) {
        // An empty name becomes "SheetN", built from the 0-based number plus one;
        // createSafeSheetName replaces characters Excel forbids in sheet names.
        String name = WorkbookUtil.createSafeSheetName("".equals(list.sheetName)
                ? ("Sheet" + (number + 1)) : list.sheetName);
        String unique = name;

        // Duplicate names get " (2)", " (3)" and so on, with the base cut to keep the result
        // within Excel's 31-character limit; a 30-character name becomes its first 27 characters
        // plus " (2)".
        for (int n = 2; workbook.getSheet(unique) != null; n++) {
            String suffix = " (" + n + ")";
            unique = name.substring(0, Math.min(name.length(), 31 - suffix.length())) +
                suffix;
        }

        XSSFSheet sheet = workbook.createSheet(unique);
        XSSFPrintSetup print = sheet.getPrintSetup();
        print.setPaperSize((short) pageSetup.paperSize);
        // Only the exact string "landscape" turns landscape on; any other value prints portrait.
        print.setLandscape("landscape".equals(pageSetup.orientation));
        sheet.setMargin(PageMargin.LEFT, pageSetup.leftMargin);
        sheet.setMargin(PageMargin.RIGHT, pageSetup.rightMargin);
        sheet.setMargin(PageMargin.TOP, pageSetup.topMargin);
        sheet.setMargin(PageMargin.BOTTOM, pageSetup.bottomMargin);

        // Fit width 1 and height 0 scale the sheet to one page wide and as many pages tall as its
        // rows need.
        if (fitToPage) {
            sheet.setFitToPage(true);
            print.setFitWidth((short) 1);
            print.setFitHeight((short) 0);
        }

        // Runs of equal widths become one <col> element (POI's setColumnWidth slows down badly
        // with thousands of columns).
        TreeMap widths = new TreeMap(list.columnWidths);
        // Sorting the keys lets each column be compared with the one before; run is the open <col>
        // element the next column may extend.
        CTCol run = null;

        for (Object key : widths.keySet()) {
            // Stored columns are 0-based while <col> min and max are 1-based, and widths arrive in
            // 1/256-character units. Columns 0, 1 and 3, all at 2560, give col 1-2 and col 4-4,
            // both width 10.0, because the gap at column 2 breaks the run.
            long column = ((Integer) key).intValue() + 1;
            double width = ((Integer) widths.get(key)).intValue() / 256.0;

            if ((run != null) && (run.getMax() == (column - 1)) &&
                    (run.getWidth() == width)) {
                run.setMax(column);
            } else {
                run = sheet.getCTWorksheet().getColsArray(0).addNewCol();
                run.setMin(column);
                run.setMax(column);
                run.setWidth(width);
                run.setCustomWidth(true);
            }
        }

        // row() reuses an existing row or creates it, so a height set here stays when cells are
        // later added to the same row.
        for (Object row : list.rowHeights.keySet()) {
            // Excel's highest row is 409 points.
            row(sheet, ((Integer) row).intValue()).setHeightInPoints(Math.min(409,
                    ((Integer) list.rowHeights.get(row)).intValue()));
        }

        // Each recorded row, from setLastRowHeight's page-end rows, gets a printed page break
        // after it.
        for (Object row : list.pageBreaks) {
            sheet.setRowBreak(((Integer) row).intValue());
        }

        // Cells in the order written, so a later write to a cell replaces the earlier one.
        for (Object item : list.cells) {
            // A cell entry is [column, row, stringIndex, value, formatIndex], as stored by
            // CommandList.setCell.
            Object[] cell = (Object[]) item;
            XSSFCell target = row(sheet, ((Integer) cell[1]).intValue())
                .createCell(((Integer) cell[0]).intValue());
            int stringIndex = ((Integer) cell[2]).intValue();
            // A non-negative string index takes the shared text, which is always written as text;
            // otherwise the direct value is used.
            String value = (stringIndex >= 0) ? (String) strings.items.get(stringIndex)
                                              : (String) cell[3];
            target.setCellStyle(cellStyles[((Integer) cell[4]).intValue()]);

            // Only direct values are tried as numbers: "12.5" is stored as the number 12.5 and
            // "abc" as text. A null value leaves the cell styled but empty.
            if ((stringIndex < 0) && (value != null) && isNumber(value)) {
                target.setCellValue(Double.parseDouble(value));
            } else if (value != null) {
                // Text is cut to 32767 characters, the most an Excel cell holds.
                target.setCellValue(value.substring(0,
                        Math.min(value.length(), 32767)));
            }
        }

        for (Object item : list.merges) {
            int[] merge = (int[]) item;

            try {
                // Merges are stored column-first, but CellRangeAddress takes firstRow, lastRow,
                // firstCol, lastCol, so the entries are reordered here.
                sheet.addMergedRegion(new CellRangeAddress(merge[1], merge[3],
                        merge[0], merge[2]));
            } catch (IllegalStateException overlapping) {
                // Overlapping items give overlapping merges; the first one stays.
            }
        }

        // Sheets with neither pictures nor shapes get no drawing part.
        if (list.images.isEmpty() && list.shapes.isEmpty()) {
            return;
        }

        XSSFDrawing drawing = sheet.createDrawingPatriarch();

        for (Object item : list.images) {
            ImageCommand image = (ImageCommand) item;

            // Ids are 1-based positions in this sheet's pictures; an id beyond the number of
            // pictures added to the sheet is skipped.
            if (image.id > list.pictures.size()) {
                continue;
            }

            byte[] bytes = (byte[]) list.pictures.get(image.id - 1);
            // JPEG data begins with byte 0xFF and PNG data does not, which tells apart the two
            // formats addImage writes.
            int picture = workbook.addPicture(bytes,
                    (bytes[0] == (byte) 0xFF) ? Workbook.PICTURE_TYPE_JPEG
                                              : Workbook.PICTURE_TYPE_PNG);
            // Offsets are in points and are converted to EMUs within their anchor cells.
            drawing.createPicture(new XSSFClientAnchor(toEmu(image.fromColumnOffset),
                    toEmu(image.fromRowOffset), toEmu(image.toColumnOffset),
                    toEmu(image.toRowOffset), image.fromColumn, image.fromRow,
                    image.toColumn, image.toRow), picture);
        }

        for (Object item : list.shapes) {
            ShapeCommand command = (ShapeCommand) item;
            boolean rounded = (command instanceof RectCommand) &&
                ((RectCommand) command).rounded;

            // A shape whose page was never laid out has no cells.
            if (command.firstColumn < 0) {
                continue;
            }

            // Spans have inclusive ends, so the anchor stops at the top-left of the following cell
            // with zero offsets. Columns 2-4 and row 5 anchor from (2, 5) to (5, 6), which covers
            // the last cell fully.
            XSSFSimpleShape shape = drawing.createSimpleShape(new XSSFClientAnchor(
                        0, 0, 0, 0, command.firstColumn, command.firstRow,
                        command.lastColumn + 1, command.lastRow + 1));
            shape.setShapeType((command instanceof CircleCommand)
                ? ShapeTypes.ELLIPSE
                : (rounded ? ShapeTypes.ROUND_RECT : ShapeTypes.RECT));

            if (command.fillColor == null) {
                shape.setNoFill(true);
            } else {
                Color color = toColor(command.fillColor);
                shape.setFillColor(color.getRed(), color.getGreen(), color.getBlue());
            }

            // Only rectangles carry a line style; circles use 0, the solid default.
            int lineStyle = (command instanceof RectCommand)
                ? ((RectCommand) command).lineStyle : 0;

            // A negative style removes the outline by giving the line an explicit no-fill; a null
            // line colour keeps POI's default line colour.
            if (lineStyle < 0) {
                shape.getCTShape().getSpPr().addNewLn().addNewNoFill();
            } else if (command.lineColor != null) {
                Color color = toColor(command.lineColor);
                shape.setLineStyleColor(color.getRed(), color.getGreen(),
                    color.getBlue());
            }

            // GraphicsUtils' dash styles 1-4 (dashed, dotted, dash-dot,
            // dash-dot-dot) are POI's sysDash, sysDot, sysDashDot, sysDashDotDot.
            if ((lineStyle >= 1) && (lineStyle <= 4)) {
                // For example, style 1 (dashed) is passed as 7 and style 4 (dash-dot-dot) as 10.
                shape.setLineStyle(lineStyle + 6);
            }

            // A width of 0 or less keeps the default line width.
            if ((command instanceof RectCommand) &&
                    (((RectCommand) command).lineWidth > 0)) {
                shape.setLineWidth(((RectCommand) command).lineWidth);
            }
        }
    }

    /**
     * Returns the existing row or creates it, so several cells and a height on one row share a
     * single XSSFRow.
     */
    private static XSSFRow row(XSSFSheet sheet, int index) {
        XSSFRow row = sheet.getRow(index);

        return (row == null) ? sheet.createRow(index) : row;
    }

    /**
     * Any text Double.parseDouble accepts counts, for example "1e3" or " 42 ", since it trims
     * surrounding whitespace.
     */
    private static boolean isNumber(String value) {
        try {
            Double.parseDouble(value);

            return true;
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static BorderStyle toBorder(Object name) {
        return (name == null) ? BorderStyle.NONE
                              : BorderStyle.valueOf(name.toString().toUpperCase());
    }

    /**
     * Parses "RRGGBB" with or without '#' into an opaque colour; for example, "00FF00" gives
     * green.
     */
    private static Color toColor(String hex) {
        return new Color(Integer.parseInt(hex.replace("#", ""), 16));
    }

    /**
     * Report units are points at 12700 EMU each; 10 points give 127000 EMU.
     */
    private static int toEmu(int units) {
        return units * Units.EMU_PER_POINT;
    }

    /** One index table: each distinct key gets the next position. */
    static class Table {
        /**
         * items and positions stay parallel, so items.get(positions.get(key)) is key. Keys must be
         * non-null and must not change after insertion, because the Hashtable hashes them once.
         */
        ArrayList items = new ArrayList();
        Hashtable positions = new Hashtable();

        int indexOf(Object key) {
            Integer position = (Integer) positions.get(key);

            if (position == null) {
                position = Integer.valueOf(items.size());
                positions.put(key, position);
                items.add(key);
            }

            return position.intValue();
        }
    }
}
