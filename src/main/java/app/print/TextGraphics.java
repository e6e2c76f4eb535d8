/*
 * Acts as a Graphics2D canvas that turns positioned text, images, rectangles and circles into
 * cells, merged ranges and anchored shapes on the writer's current sheet, instead of pixels. The
 * add methods resolve colors, fonts, styles and formats to writer indexes from the canvas's
 * current settings and queue a DrawCommand that holds the pixel rectangle. drawPage then derives
 * column edges from the queued rectangles, inserting them into the caller's list, and builds row
 * edges the same way. It sets column widths and row heights, maps each command to a cell range
 * offset by pageStart, and clears the queue.
 */
package app.print;

import UI.CircleCommand;
import UI.CommandList;
import UI.DocumentWriter;
import UI.ImageCommand;
import UI.PageCanvas;
import UI.PrintUtils;
import UI.RectCommand;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.GraphicsConfiguration;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.FontRenderContext;
import java.awt.font.GlyphVector;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.awt.image.ImageObserver;
import java.awt.image.RenderedImage;
import java.awt.image.renderable.RenderableImage;
import java.text.AttributedCharacterIterator;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

public class TextGraphics extends Graphics2D implements PageCanvas {
    /**
     * X positions of column edges, with column i lying between entries i and i+1. This is the list
     * the caller passed in, so trimming and insertions here change the caller's list too.
     */
    private ArrayList columnBoundaries;
    /**
     * Y positions of row edges built by the last non-empty drawPage, with row pageStart + i lying
     * between entries i and i+1. It stays null until the first such call.
     */
    private ArrayList rowBoundaries;

    private Image referenceImage;

    /**
     * Font built by setFontDetails; while it is null, getFont and getFontMetrics fall back to a
     * default font.
     */
    private Font font;
    private String text = "";
    private String fontName;
    private int fontStyle;
    private int fontSize;
    private boolean underlined = false;
    private boolean strikethrough = false;
    private Color penColor = new Color(0, 0, 0);
    /**
     * Null means no background has been chosen. addText clears it again after queuing, so a
     * background set by setBackground applies to one text entry.
     */
    private Color backgroundColor = null;
    private boolean useDefaultBackground = true;
    private int hAlign;
    private int vAlign;
    private int pageOffset;
    private int pageWidth;
    private int pageHeight;

    /**
     * Style settings handed to the writer to obtain a style index.
     */
    private Hashtable styleMap;

    /**
     * Decides which index lookups the add methods make: "Number" gets a number format and "STRING"
     * or empty gets a shared string. It is also stored on each queued command.
     */
    private String drawType = "";
    private String numberFormat = "";

    private DocumentWriter writer;
    /**
     * DrawCommands queued by the add methods until drawPage lays them out and empties the queue.
     */
    private Vector pendingCommands = new Vector();
    /**
     * Row index added to every row this canvas writes; it is set by setPageStart and read by
     * getLastIndex.
     */
    private int pageStart = 0;

    public TextGraphics(DocumentWriter writer, Image referenceImage,
        int pageWidth, int pageHeight, ArrayList columnBoundaries) {
        this.writer = writer;
        this.pageWidth = pageWidth;
        this.pageHeight = pageHeight;
        this.columnBoundaries = columnBoundaries;

        int size = columnBoundaries.size();

        // Keeps at most 0x4000 edges, dropping entries from the end of the caller's list.
        if (size > 0x4000) {
            for (int i = size - 1; i >= 0x4000; i--) {
                this.columnBoundaries.remove(i);
            }
        }

        // Column widths for the given edges are written right away, before any command is drawn.
        updateColumnWidths();

        this.hAlign = 0;
        this.vAlign = 0;
        this.pageOffset = 0;

        this.referenceImage = referenceImage;
        this.font = null;
    }

    /**
     * Resolves the current font, colors, style, number format and alignment into one cell format
     * index and queues a text command for the given pixel rectangle. Nothing reaches the sheet
     * until drawPage.
     */
    public final void addText(double offsetX, double offsetY, double width,
        double height, String text) {
        try {
            // Zero-size text is dropped before any index is requested. This return also skips the
            // background reset at the end of the method.
            if ((width == 0) || (height == 0)) {
                return;
            }

            // Colors the writer does not know yet are registered first, so the index lookups below
            // find them.
            if (!PrintUtils.isKnownColor(backgroundColor)) {
                writer.addColor(backgroundColor);
            }

            if (!PrintUtils.isKnownColor(penColor)) {
                writer.addColor(penColor);
            }

            // The font index combines name, style, size, underline, strikethrough and pen color.
            int fontIndex = writer.getFontIndex(fontName, fontStyle, fontSize,
                    underlined, strikethrough, penColor);
            int bgColorIndex = writer.getColorIndex(backgroundColor);

            // A color the writer cannot find falls back to index 0.
            if (bgColorIndex == -1) {
                bgColorIndex = 0;
            }

            int styleIndex = writer.getStyleIndex(styleMap);

            int numberFormatIndex;

            // Only Number entries get a number format index; every other type uses format 0.
            if (drawType.equalsIgnoreCase("Number")) {
                numberFormatIndex = writer.getNumberFormatIndex(numberFormat);
            } else {
                numberFormatIndex = 0;
            }

            // The cell format combines style, background, font, number format and the current
            // horizontal and vertical alignment.
            int cellFormatIndex = writer.getCellFormatIndex(styleIndex, bgColorIndex,
                    fontIndex, numberFormatIndex, hAlign, vAlign);
            int stringIndex = -1;

            // Only string entries, including those with no draw type, get a shared string index;
            // other types keep -1.
            if (drawType.equalsIgnoreCase("STRING") || "".equals(drawType)) {
                stringIndex = writer.getStringIndex(text);
            }

            // Coordinates are truncated to whole pixels, so an x of 10.9 becomes 10. That value
            // must later match a column edge exactly.
            DrawCommand command = new DrawCommand(drawType, (int) offsetX,
                    (int) offsetY, (int) width, (int) height, stringIndex,
                    cellFormatIndex, text);

            pendingCommands.addElement(command);
        } catch (Exception ignored) {
        }

        // Runs after a successful queue or an ignored exception, and resets the per-entry
        // background and page offset.
        backgroundColor = null;
        this.pageOffset = 0;
    }

    public final void addImage(double offsetX, double offsetY, double width,
        double height, Image image) {
        // Plain images are registered as non-jpeg and are not floating.
        addImageFlags(offsetX, offsetY, width, height, image, false, false);
    }

    /**
     * jpeg is passed to writer.addImage. floating false makes placeCommands also write a cell at the
     * image's top-left position. The font index is always 0 for images.
     */
    public final void addImageFlags(double offsetX, double offsetY,
        double width, double height, Image image, boolean jpeg, boolean floating) {
        try {
            if (image == null) {
                return;
            }

            if ((width == 0) || (height == 0)) {
                return;
            }

            if (!PrintUtils.isKnownColor(backgroundColor)) {
                writer.addColor(backgroundColor);
            }

            if (!PrintUtils.isKnownColor(penColor)) {
                writer.addColor(penColor);
            }

            int bgColorIndex = writer.getColorIndex(backgroundColor);

            if (bgColorIndex == -1) {
                bgColorIndex = 0;
            }

            int fontIndex = 0;
            int styleIndex = writer.getStyleIndex(styleMap);

            // A missing style index becomes 0 here. addScaledImage and addClippedImage pass the
            // raw index on instead.
            if (styleIndex == -1) {
                styleIndex = 0;
            }

            int formatIndex = writer.getCellFormatIndex(styleIndex, bgColorIndex,
                    fontIndex, 0, hAlign, vAlign);
            // The image is registered with the writer when it is queued, although its anchor is
            // only worked out in drawPage.
            writer.addImage(image, jpeg);

            DrawCommand command = new DrawCommand(drawType, (int) offsetX,
                    (int) offsetY, (int) width, (int) height, image);
            command.formatIndex = formatIndex;
            command.addCell = !floating;

            pendingCommands.addElement(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Like addImageFlags, but it also records the image's own width and height, which
     * placeCommands compares with the command's rectangle.
     */
    public final void addScaledImage(double offsetX, double offsetY,
        double width, double height, double imageWidth, double imageHeight, Image image,
        boolean jpeg, boolean floating) {
        try {
            if (image == null) {
                return;
            }

            if ((width == 0) || (height == 0)) {
                return;
            }

            if (!PrintUtils.isKnownColor(backgroundColor)) {
                writer.addColor(backgroundColor);
            }

            if (!PrintUtils.isKnownColor(penColor)) {
                writer.addColor(penColor);
            }

            int bgColorIndex = writer.getColorIndex(backgroundColor);

            if (bgColorIndex == -1) {
                bgColorIndex = 0;
            }

            int fontIndex = 0;
            int styleIndex = writer.getStyleIndex(styleMap);
            int formatIndex = writer.getCellFormatIndex(styleIndex, bgColorIndex,
                    fontIndex, 0, hAlign, vAlign);
            writer.addImage(image, jpeg);

            // When the recorded image size differs from the rectangle, placement anchors the
            // picture with pixel offsets inside cells instead of to whole cells.
            DrawCommand command = new DrawCommand(drawType, (int) offsetX,
                    (int) offsetY, (int) width, (int) height, (int) imageWidth,
                    (int) imageHeight, image);
            command.formatIndex = formatIndex;
            command.addCell = !floating;

            pendingCommands.addElement(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Queues a picture cut to a clipW by clipH region at offsetX, offsetY, together with the
     * image's own position, size and alignment.
     */
    public final void addClippedImage(double offsetX, double offsetY,
        double imageX, double imageY, double clipW, double clipH, double imageWidth,
        double imageHeight, int imageHAlign, int imageVAlign, Image image, boolean jpeg) {
        try {
            if (image == null) {
                return;
            }

            // Emptiness is judged by the clip size, not the image size.
            if ((clipW == 0) || (clipH == 0)) {
                return;
            }

            if (!PrintUtils.isKnownColor(backgroundColor)) {
                writer.addColor(backgroundColor);
            }

            if (!PrintUtils.isKnownColor(penColor)) {
                writer.addColor(penColor);
            }

            int bgColorIndex = writer.getColorIndex(backgroundColor);

            if (bgColorIndex == -1) {
                bgColorIndex = 0;
            }

            int fontIndex = 0;
            int styleIndex = writer.getStyleIndex(styleMap);
            int formatIndex = writer.getCellFormatIndex(styleIndex, bgColorIndex,
                    fontIndex, 0, hAlign, vAlign);
            writer.addImage(image, jpeg);

            // This method does not set addCell on the command, unlike the other image methods.
            DrawCommand command = new DrawCommand(drawType, (int) offsetX,
                    (int) offsetY, (int) imageX, (int) imageY, (int) clipW,
                    (int) clipH, (int) imageWidth, (int) imageHeight, imageHAlign, imageVAlign,
                    image);
            command.formatIndex = formatIndex;

            pendingCommands.addElement(command);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike text and images, rectangles are added to the sheet's shape list at once. They are
     * queued only so drawPage can assign their cells.
     */
    public final void addRect(double offsetX, double offsetY, double width,
        double height, Color fillColor, int lineStyle, int lineWidth,
        Color lineColor, boolean rounded, int radius) {
        if ((width == 0) || (height == 0)) {
            return;
        }

        CommandList list = writer.getCommandList();
        // The shape is numbered one past the current shape count, with its cell bounds left at -1
        // for placeCommands to fill in. Both colors go through PrintUtils.toColorValue.
        RectCommand rect = new RectCommand(list.getShapeCount() + 1, -1, -1, -1,
                -1, (int) offsetX, (int) offsetY, (int) width, (int) height,
                PrintUtils.toColorValue(fillColor), lineWidth, lineStyle,
                PrintUtils.toColorValue(lineColor), rounded, radius);

        list.addRect(rect);

        DrawCommand command = new DrawCommand(drawType, (int) offsetX,
                (int) offsetY, (int) width, (int) height, rect);
        pendingCommands.addElement(command);
    }

    public final void addCircle(double offsetX, double offsetY, double width,
        double height, Color fillColor, Color lineColor) {
        if ((width == 0) || (height == 0)) {
            return;
        }

        CommandList list = writer.getCommandList();
        // Numbered and registered like addRect, with cell bounds left at -1 until placement.
        CircleCommand circle = new CircleCommand(list.getShapeCount() + 1, -1,
                -1, -1, -1, (int) offsetX, (int) offsetY, (int) width,
                (int) height, PrintUtils.toColorValue(fillColor),
                PrintUtils.toColorValue(lineColor));

        list.addCircle(circle);

        DrawCommand command = new DrawCommand(drawType, (int) offsetX,
                (int) offsetY, (int) width, (int) height, circle);
        pendingCommands.addElement(command);
    }

    public final int getLastIndex() {
        int count = 0;

        if (rowBoundaries != null) {
            count = rowBoundaries.size();
        }

        // Example: 5 row edges (rows 0 to 3) with pageStart 0 give 4, the first row after the
        // block; 3 edges with pageStart 4 give 6. Before any rows are built the count is 0.
        int index = count + pageStart;

        if (index > 0) {
            index--;
        }

        return index;
    }

    public final void setPageStart(int pageStart) {
        this.pageStart = pageStart;
    }

    public final void drawPage() {
        // An empty queue leaves the column grid and the rows untouched.
        if (pendingCommands.size() == 0) {
            return;
        }

        // Column edges grow only while the list is at or under the cap, and widths are rewritten
        // only when an edge was added.
        if ((columnBoundaries.size() <= 0x4000) && collectBoundaries()) {
            updateColumnWidths();
        }

        // Rows are rebuilt from this batch alone, so each drawPage lays out its own block from
        // pageStart. All edges must exist before placeCommands looks up edge indexes.
        buildRowBoundaries();
        updateRowHeights();
        placeCommands();

        // Clearing the queue lets the same canvas draw another block after setPageStart.
        pendingCommands.removeAllElements();
    }

    /**
      * Collects boundaries from pending commands
      */
    private boolean collectBoundaries() {
        int boundaryCount = pendingCommands.size();
        boolean newBoundary = false;

        // The loop stops once the list reaches 0x4000 edges.
        for (int i = 0; (i < boundaryCount) &&
                (columnBoundaries.size() < 0x4000); i++) {
            DrawCommand command = (DrawCommand) pendingCommands
                .elementAt(i);
            int startX = command.getX();
            int endX = startX + command.getWidth();
            // The left and right x of each command are added if absent, inserted before the first
            // larger edge or appended. Example: [0,100,200] with x 50 and width 100 becomes
            // [0,50,100,150,200].
            int boundary = columnBoundaries.indexOf(new Integer(startX));

            if (boundary == -1) {
                newBoundary = true;

                int insertIndex = findInsertIndex(columnBoundaries,
                        new Integer(startX));

                if (insertIndex == -1) {
                    columnBoundaries.add(new Integer(startX));
                } else {
                    columnBoundaries.add(insertIndex, new Integer(startX));
                }
            }

            boundary = columnBoundaries.indexOf(new Integer(endX));

            if (boundary == -1) {
                newBoundary = true;

                int insertIndex = findInsertIndex(columnBoundaries,
                        new Integer(endX));

                if (insertIndex == -1) {
                    columnBoundaries.add(new Integer(endX));
                } else {
                    columnBoundaries.add(insertIndex, new Integer(endX));
                }
            }
        }

        // True tells drawPage that the column widths must be rewritten.
        return newBoundary;
    }

    private void buildRowBoundaries() {
        int commandCount = pendingCommands.size();
        // Layout: 0 first, then each command's top and bottom y, then pageHeight last, so two
        // commands give six values. Boundaries.toList turns the array into the row edge list.
        int[] yValues = new int[2 + commandCount * 2];

        yValues[0] = 0;
        yValues[yValues.length - 1] = pageHeight;

        if (commandCount > 0) {
            for (int i = 0; i < commandCount; i++) {
                DrawCommand command = (DrawCommand) pendingCommands
                    .elementAt(i);
                yValues[(i + 1) * 2 - 1] = command.getY();
                yValues[(i + 1) * 2] = command.getY() + command.getHeight();
            }
        }

        rowBoundaries = Boundaries.toList(yValues);
    }

    /**
     * Returns the index of the first entry greater than value, or -1 when there is none. With
     * [0,50,100], 75 gives 2 and 150 gives -1.
     */
    private int findInsertIndex(ArrayList boundaries, Integer value) {
        int insertIndex = -1;

        for (int i = 0; i < boundaries.size(); i++) {
            if (((Integer) boundaries.get(i)).compareTo(value) > 0) {
                insertIndex = i;

                break;
            }
        }

        return insertIndex;
    }

    /**
     * Returns the index just before the first entry at or above value, clamped at 0, or the last
     * index when every entry is smaller. With [0,50,100]: 75 gives 1, 50 gives 0, 0 gives 0 and
     * 150 gives 2.
     */
    private int findFloorIndex(ArrayList boundaries, Integer value) {
        int index = -1;

        for (int i = 0; i < boundaries.size(); i++) {
            if (((Integer) boundaries.get(i)).compareTo(value) >= 0) {
                index = i;

                break;
            }
        }

        if (index < 0) {
            index = boundaries.size() - 1;
        } else if (index > 0) {
            index--;
        }

        return index;
    }

    private void updateColumnWidths() {
        CommandList list = writer.getCommandList();

        // n edges give n-1 columns, each as wide as the gap between neighbours converted by
        // PrintUtils.toColumnWidth. Edges [0,50,120] give widths from 50 and 70.
        for (int i = 0; i < (columnBoundaries.size() - 1); i++) {
            list.setColumnWidth(i,
                PrintUtils.toColumnWidth((double) (toInt(
                        columnBoundaries.get(i + 1)) -
                    toInt(columnBoundaries.get(i)))));
        }
    }

    private void updateRowHeights() {
        try {
            CommandList list = writer.getCommandList();

            for (int i = 0; i < (rowBoundaries.size() - 1); i++) {
                // Each row's height is the gap between neighbouring edges, written at pageStart +
                // i. The last row of the block goes through setLastRowHeight with true and the
                // others through setRowHeight.
                if (i == (rowBoundaries.size() - 2)) {
                    list.setLastRowHeight(pageStart + i,
                        toInt(rowBoundaries.get(i + 1)) -
                        toInt(rowBoundaries.get(i)), true);
                } else {
                    list.setRowHeight(pageStart + i,
                        toInt(rowBoundaries.get(i + 1)) -
                        toInt(rowBoundaries.get(i)));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
      * Places commands into grid
      */
    private void placeCommands() {
        int commandCount = pendingCommands.size();

        for (int i = 0; i < commandCount; i++) {
            DrawCommand command = (DrawCommand) pendingCommands.get(i);
            int startX = command.getX();
            int endX = startX + command.getWidth();
            int startY = command.getY();
            int endY = startY + command.getHeight();
            // Edges are matched by exact value, and colEnd is the column to the left of the right
            // edge. Example: edges [0,50,100,150] with x 50 and width 100 give columns 1 to 2.
            // Rows work the same way, with pageStart added.
            int colStart = columnBoundaries.indexOf(new Integer(startX));
            int colEnd = columnBoundaries.indexOf(new Integer(endX)) - 1;
            int rowStart = rowBoundaries.indexOf(new Integer(startY)) +
                pageStart;
            int rowEnd = (rowBoundaries.indexOf(new Integer(endY)) - 1) +
                pageStart;

            // A command is skipped when its left or right x is not a column edge; the row lookups
            // are not checked here.
            if ((colStart == -1) || (colEnd == -2)) {
                continue;
            }

            CommandList list = writer.getCommandList();
            boolean handled = false;

            if (command.getType().equals("Image")) {
                if (command.getImage() != null) {
                    // With no separate image size, or one equal to the command's rectangle, the
                    // picture is anchored to whole cells. It ends at the edge after the last
                    // covered column and row.
                    if ((((command.imageWidth == 0) && (command.imageHeight == 0)) ||
                            ((command.getWidth() == command.imageWidth) &&
                            (command.getHeight() == command.imageHeight)))) {
                        list.placeImage(colStart, rowStart,
                            new ImageCommand(list.getImageCount() + 1,
                                colStart, rowStart,
                                colEnd + 1,
                                rowEnd + 1, startX,
                                startY, command.getWidth(), command.getHeight()));
                    } else {
                        // Otherwise the image's own rectangle is mapped to cells. fromRow and
                        // toRow start as indexes into rowBoundaries without pageStart, which is
                        // added back when the ImageCommand is built.
                        int left = command.imageX;
                        int right = left + command.imageWidth;
                        int top = command.imageY;
                        int bottom = top + command.imageHeight;
                        int fromCol = colStart;
                        int toCol = colEnd;
                        int fromRow = rowStart - pageStart;
                        int toRow = rowEnd - pageStart;

                        // Over several columns, the start and end columns come from findFloorIndex
                        // on the image's left and right x; within one column the command's own
                        // column is kept.
                        if (colStart != colEnd) {
                            fromCol = findFloorIndex(columnBoundaries,
                                    new Integer(left));
                            toCol = findFloorIndex(columnBoundaries,
                                    new Integer(right));
                        }

                        // Offsets are pixels from the chosen edge; for example, a left of 75 in a
                        // column starting at 50 gives 25.
                        int leftOffset = left -
                            toInt(columnBoundaries.get(fromCol));
                        int rightOffset = right -
                            toInt(columnBoundaries.get(toCol));

                        if (rowStart != rowEnd) {
                            fromRow = findFloorIndex(rowBoundaries,
                                    new Integer(top));
                            toRow = findFloorIndex(rowBoundaries,
                                    new Integer(bottom));
                        }

                        int topOffset = top -
                            toInt(rowBoundaries.get(fromRow));
                        int bottomOffset = bottom -
                            toInt(rowBoundaries.get(toRow));

                        // The image command takes the image's own position and size, not the cell
                        // rectangle's.
                        ImageCommand imageCommand = new ImageCommand(list
                                .getImageCount() + 1,
                                fromCol, fromRow + pageStart,
                                toCol, toRow + pageStart, command.imageX,
                                command.imageY, command.imageWidth, command.imageHeight);
                        imageCommand.setFromColumnOffset(leftOffset);
                        imageCommand.setToColumnOffset(rightOffset);
                        imageCommand.setFromRowOffset(topOffset);
                        imageCommand.setToRowOffset(bottomOffset);
                        list.placeImage(colStart, rowStart, imageCommand);
                    }

                    // A non-floating image also writes its anchor cell with the command's format
                    // index, but its span is not merged.
                    if (command.addCell == true) {
                        handled = false;
                        list.setCell(colStart, rowStart, command.getStringIndex(),
                            command.getValue(), command.getFormatIndex());
                    }
                }
            } else if (command.getType().equals("Rect")) {
                if (command.getShape() != null) {
                    // Shapes get their cell range here. Unlike whole-cell images, the last column
                    // and row are the covered cells themselves, not the next edge.
                    RectCommand rectCommand = (RectCommand) command.getShape();
                    rectCommand.firstColumn = colStart;
                    rectCommand.firstRow = rowStart;
                    rectCommand.lastColumn = colEnd;
                    rectCommand.lastRow = rowEnd;
                }
            } else if (command.getType().equals("Circle")) {
                if (command.getShape() != null) {
                    CircleCommand circleCommand = (CircleCommand) command
                        .getShape();
                    circleCommand.firstColumn = colStart;
                    circleCommand.firstRow = rowStart;
                    circleCommand.lastColumn = colEnd;
                    circleCommand.lastRow = rowEnd;
                }
            } else {
                // Text and number entries write their value into the top-left cell of their span.
                handled = true;
                list.setCell(colStart, rowStart, command.getStringIndex(),
                    command.getValue(), command.getFormatIndex());
            }

            // Only these entries are merged, and only when they span more than one cell.
            if (!handled ||
                    ((colStart == colEnd) && (rowStart == rowEnd))) {
                continue;
            }

            list.mergeCells(colStart, rowStart, colEnd, rowEnd);

            // Every other cell in the merged block gets the same format with no string or value.
            // For example, columns 1 to 2 by rows 3 to 4 fill three extra cells.
            for (int col = colStart; col <= colEnd; col++) {
                for (int row = rowStart; row <= rowEnd; row++) {
                    if ((col != colStart) || (row != rowStart)) {
                        list.setCell(col, row, -1, null, command.getFormatIndex());
                    }
                }
            }
        }
    }

    public final void clearText() {
        text = "";
    }

    /**
     * Lines are joined with a newline, and the first append replaces the empty text.
     */
    public final void appendText(String text) {
        if (this.text == "") {
            this.text = text;
        } else {
            this.text = this.text + "\n" + text;
        }
    }

    public final String getText() {
        // Drops one trailing newline and stores the trimmed text.
        if ((text != null) && (text.length() > 0) &&
                (text.charAt(text.length() - 1) == '\n')) {
            text = text.substring(0, text.length() - 1);
        }

        return text;
    }

    public final void setFontDetails(String name, int style, int size) {
        fontName = name;
        fontStyle = style;
        fontSize = size;
        // Keeps a Font built from the same values for getFont and the font metrics.
        font = PrintUtils.createFont(fontName, fontStyle, fontSize);
    }

    public final void setUnderlined(boolean underlined) {
        this.underlined = underlined;
    }

    public final void setStrikethrough(boolean strikethrough) {
        this.strikethrough = strikethrough;
    }

    public final void setPenColor(Color color) {
        penColor = color;
    }

    public final void setBackground(Color bgColor) {
        // getBackground still returns null; the stored color only feeds the add methods' color
        // lookups.
        useDefaultBackground = false;
        backgroundColor = bgColor;
    }

    public final void setHAlign(int hAlign) {
        this.hAlign = hAlign;
    }

    public final void setVAlign(int vAlign) {
        this.vAlign = vAlign;
    }

    public final void setPageOffset(int pageOffset) {
        this.pageOffset = pageOffset;
    }

    public final void setStyleMap(Hashtable map) {
        styleMap = map;
    }

    public final void setDrawType(String drawType) {
        this.drawType = drawType;
    }

    public final void setNumberFormat(String format) {
        numberFormat = format;
    }

    private int toInt(Object o) {
        return ((Integer) o).intValue();
    }

    /**
     * From here on, the standard Graphics2D drawing, transform and state calls do nothing, and
     * their queries return null or false. The font accessors are the exception. Sheet content
     * comes only from the add methods.
     */
    public final void draw(Shape shape) {
    }

    public final boolean drawImage(Image img, AffineTransform xform,
        ImageObserver obs) {
        return false;
    }

    public final void drawImage(BufferedImage img, BufferedImageOp op, int x,
        int y) {
    }

    public final void drawRenderedImage(RenderedImage img,
        AffineTransform xform) {
    }

    public final void drawRenderableImage(RenderableImage img,
        AffineTransform xform) {
    }

    public final void drawString(String str, int x, int y) {
    }

    public final void drawString(String str, float x, float y) {
    }

    public final void drawString(AttributedCharacterIterator iterator, int x,
        int y) {
    }

    public final void drawString(AttributedCharacterIterator iterator, float x,
        float y) {
    }

    public final void drawGlyphVector(GlyphVector g, float x, float y) {
    }

    public final void fill(Shape s) {
    }

    public final boolean hit(Rectangle r, Shape s, boolean onStroke) {
        return false;
    }

    public final GraphicsConfiguration getDeviceConfiguration() {
        return null;
    }

    public final void setComposite(Composite comp) {
    }

    public final void setPaint(Paint paint) {
    }

    public final void setStroke(Stroke s) {
    }

    public final void setRenderingHint(RenderingHints.Key hintKey,
        Object hintValue) {
    }

    public final Object getRenderingHint(RenderingHints.Key hintKey) {
        return null;
    }

    public final void setRenderingHints(Map hints) {
    }

    public final void addRenderingHints(Map hints) {
    }

    public final RenderingHints getRenderingHints() {
        return null;
    }

    public final void translate(int x, int y) {
    }

    public final void translate(double tx, double ty) {
    }

    public final void rotate(double theta) {
    }

    public final void rotate(double theta, double x, double y) {
    }

    public final void scale(double sx, double sy) {
    }

    public final void shear(double shx, double shy) {
    }

    public final void transform(AffineTransform xform) {
    }

    public final void setTransform(AffineTransform xform) {
    }

    public final AffineTransform getTransform() {
        return null;
    }

    public final Paint getPaint() {
        return null;
    }

    public final Composite getComposite() {
        return null;
    }

    public final Color getBackground() {
        return null;
    }

    public final Stroke getStroke() {
        return null;
    }

    public final void clip(Shape s) {
    }

    public final FontRenderContext getFontRenderContext() {
        return null;
    }

    public final Graphics create() {
        return null;
    }

    public final Color getColor() {
        return null;
    }

    public final void setColor(Color c) {
    }

    public final void setPaintMode() {
    }

    public final void setXORMode(Color c1) {
    }

    public final Font getFont() {
        // Without setFontDetails, Arial plain 10 is reported.
        if (font == null) {
            return new Font("Arial", Font.PLAIN, 10);
        } else {
            return font;
        }
    }

    /**
     * Fonts passed here are ignored; only setFontDetails changes the font.
     */
    public final void setFont(Font font) {
    }

    public final FontMetrics getFontMetrics() {
        if (font == null) {
            return getFontMetrics(new Font("Arial", Font.PLAIN, 10));
        } else {
            return getFontMetrics(font);
        }
    }

    public final FontMetrics getFontMetrics(Font font) {
        // Metrics come from the reference image's graphics, so text can be measured without
        // drawing anything.
        return referenceImage.getGraphics().getFontMetrics(font);
    }

    public final Rectangle getClipBounds() {
        return null;
    }

    public final void clipRect(int x, int y, int width, int height) {
    }

    public final void setClip(int x, int y, int width, int height) {
    }

    public final Shape getClip() {
        return null;
    }

    public final void setClip(Shape clip) {
    }

    public final void copyArea(int x, int y, int width, int height, int dx,
        int dy) {
    }

    public final void drawLine(int x1, int y1, int x2, int y2) {
    }

    public final void fillRect(int x, int y, int width, int height) {
    }

    public final void clearRect(int x, int y, int width, int height) {
    }

    public final void drawRoundRect(int x, int y, int width, int height,
        int arcWidth, int arcHeight) {
    }

    public final void fillRoundRect(int x, int y, int width, int height,
        int arcWidth, int arcHeight) {
    }

    public final void drawOval(int x, int y, int width, int height) {
    }

    public final void fillOval(int x, int y, int width, int height) {
    }

    public final void drawArc(int x, int y, int width, int height,
        int startAngle, int arcAngle) {
    }

    public final void fillArc(int x, int y, int width, int height,
        int startAngle, int arcAngle) {
    }

    public final void drawPolyline(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public final void drawPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public final void fillPolygon(int[] xPoints, int[] yPoints, int nPoints) {
    }

    public final boolean drawImage(Image img, int x, int y, ImageObserver obs) {
        return false;
    }

    public final boolean drawImage(Image img, int x, int y, int width,
        int height, ImageObserver obs) {
        return false;
    }

    public final boolean drawImage(Image img, int x, int y, Color bgcolor,
        ImageObserver obs) {
        return false;
    }

    public final boolean drawImage(Image img, int x, int y, int width,
        int height, Color bgcolor, ImageObserver obs) {
        return false;
    }

    public final boolean drawImage(Image img, int dx1, int dy1, int dx2,
        int dy2, int sx1, int sy1, int sx2, int sy2, ImageObserver obs) {
        return false;
    }

    public final boolean drawImage(Image img, int dx1, int dy1, int dx2,
        int dy2, int sx1, int sy1, int sx2, int sy2, Color bgcolor,
        ImageObserver obs) {
        return false;
    }

    public final void dispose() {
    }
}
