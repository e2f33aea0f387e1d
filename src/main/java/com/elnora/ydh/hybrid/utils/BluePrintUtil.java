package com.elnora.ydh.hybrid.utils;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * 蓝牙小票打印的ESC/POS指令与排版。
 * The printer takes its text in GBK; on the paper an ASCII character takes one column and a
 * Chinese (GBK double-byte) character two, so a column's width is the text's GBK byte count.
 * 58 mm paper holds 32 columns a line, 80 mm paper 48.
 */
public class BluePrintUtil {

    /**
     * 复位打印机 (ESC @)
     */
    public static final byte[] RESET = {0x1b, 0x40};

    /**
     * 左对齐 (ESC a 0)
     */
    public static final byte[] ALIGN_LEFT = {0x1b, 0x61, 0x00};

    /**
     * 居中对齐 (ESC a 1)
     */
    public static final byte[] ALIGN_CENTER = {0x1b, 0x61, 0x01};

    /**
     * 选择加粗模式 (ESC E 1)
     */
    public static final byte[] BOLD = {0x1b, 0x45, 0x01};

    /**
     * 取消加粗模式 (ESC E 0)
     */
    public static final byte[] BOLD_CANCEL = {0x1b, 0x45, 0x00};

    /**
     * 宽高加倍 (GS ! 0x11)
     */
    public static final byte[] DOUBLE_HEIGHT_WIDTH = {0x1d, 0x21, 0x11};

    /**
     * 正常大小 (GS ! 0)
     */
    public static final byte[] NORMAL = {0x1d, 0x21, 0x00};

    /**
     * 58mm纸每行的列数
     */
    private static final int LINE_WIDTH_58 = 32;

    /**
     * 80mm纸每行的列数
     */
    private static final int LINE_WIDTH_80 = 48;

    /**
     * Where the second (price) and third (quantity) columns start; the fourth (amount) column is
     * right-aligned to the end of the line, the first (name) starts the line.
     */
    private static final int PRICE_START_58 = 12;
    private static final int COUNT_START_58 = 20;
    private static final int PRICE_START_80 = 24;
    private static final int COUNT_START_80 = 36;

    /**
     * The same charset must encode the printed text and measure widths, or the columns drift.
     */
    private static final Charset PRINTER_CHARSET = Charset.forName("GBK");

    /**
     * 发送打印指令
     *
     * @param outputStream
     * @param command
     */
    public static void selectCommand(OutputStream outputStream, byte[] command) throws IOException {
        // Flushed per command so each one reaches the printer before the next write.
        outputStream.write(command);
        outputStream.flush();
    }

    /**
     * 打印文字 (GBK)
     *
     * @param outputStream
     * @param text
     */
    public static void printText(OutputStream outputStream, String text) throws IOException {
        outputStream.write(text.getBytes(PRINTER_CHARSET));
        outputStream.flush();
    }

    /**
     * 58mm 四列表头：名称、单价、数量、金额
     */
    public static String printFourData58(String name, String price, String count, String amount) {
        return printColumns(LINE_WIDTH_58, PRICE_START_58, COUNT_START_58, name, price, count, amount);
    }

    /**
     * 58mm 商品行：单价、数量、金额排在表头对应的列下（名称已单独打印一行）
     */
    public static String printCountData58(String price, String count, String amount) {
        // The empty name leaves width 0, so padding still starts price at its column.
        return printColumns(LINE_WIDTH_58, PRICE_START_58, COUNT_START_58, "", price, count, amount);
    }

    /**
     * 80mm 四列表头：名称、单价、数量、金额
     */
    public static String printFourData80(String name, String price, String count, String amount) {
        return printColumns(LINE_WIDTH_80, PRICE_START_80, COUNT_START_80, name, price, count, amount);
    }

    /**
     * 80mm 商品行：单价、数量、金额排在表头对应的列下（名称已单独打印一行）
     */
    public static String printCountData80(String price, String count, String amount) {
        return printColumns(LINE_WIDTH_80, PRICE_START_80, COUNT_START_80, "", price, count, amount);
    }

    /**
     * Lays four texts out on one line (no line feed): the first at column 0, the second at
     * priceStart, the third at countStart and the fourth ending at lineWidth. A text that runs
     * into the next column's place is kept whole and followed by a single space.
     */
    private static String printColumns(int lineWidth, int priceStart, int countStart,
                                       String name, String price, String count, String amount) {
        // E.g. 58 mm with "Apple", "3.50", "2", "7.00": 7 spaces bring price to 12, 4 bring count
        // to 20, 7 bring the amount to 28, so the line ends at 32.
        StringBuilder line = new StringBuilder(name);
        int width = getTextWidth(name);
        width = appendSpaces(line, width, priceStart);
        line.append(price);
        width += getTextWidth(price);
        width = appendSpaces(line, width, countStart);
        line.append(count);
        width += getTextWidth(count);
        // The amount starts lineWidth minus its width columns in. When count already reaches that
        // column, one space is used instead and the line runs past lineWidth.
        appendSpaces(line, width, lineWidth - getTextWidth(amount));
        line.append(amount);
        return line.toString();
    }

    /**
     * Pads from column width up to column target, or with one space when width already reaches it
     * (none at the start of the line); returns the column reached.
     */
    private static int appendSpaces(StringBuilder line, int width, int target) {
        int spaces = target - width;
        if (spaces < 1) {
            // At width 0 nothing is padded, so a line never starts with a space added here.
            spaces = width == 0 ? 0 : 1;
        }
        for (int i = 0; i < spaces; i++) {
            line.append(' ');
        }
        // Returns the column reached, so the caller adds the next text's width to it.
        return width + spaces;
    }

    /**
     * 文字所占列数：中文两列，其他一列
     */
    private static int getTextWidth(String text) {
        // E.g. "苹果" is 4 bytes and 4 columns. Characters GBK cannot encode are replaced the same
        // way here and in printText, so widths match what is sent.
        return text.getBytes(PRINTER_CHARSET).length;
    }
}
