/*
 * Creates the tscan folders on demand and writes recognised text as a TXT file or as a PDF built
 * by this class. Each path getter calls mkdirs before returning, so callers can open files
 * straight away. The PDF path runs on a worker thread and reports its result through EventBus.
 * writePdf builds the whole document in memory: it wraps the text into lines, numbers the objects,
 * lays out the pages and writes the cross-reference table with each object's byte offset.
 */
package com.cydanex.tscan.util;

import android.os.Environment;

import com.cydanex.tscan.event.PDFEvent;

import org.greenrobot.eventbus.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The app's folders on external storage: tscan for saved TXT, PDF and APK files, with pic for
 * pictures and luban for compressed feedback pictures.
 */
public class FileUtil {
    private static final String TAG = FileUtil.class.getName();
    /**
     * Fixed at class load from the external storage root; the folders themselves appear only when
     * a getter runs.
     */
    public static final String TSCAN_DIR = Environment.getExternalStorageDirectory().getAbsolutePath() + "/tscan";
    public static final String TSCAN_DIR_PIC = TSCAN_DIR + "/pic";
    public static final String TSCAN_DIR_LUBAN = TSCAN_DIR + "/luban";

    /**
     * With 12pt glyphs, a line of 40 full-width chars is 480pt wide, starting at x 40 and ending
     * at 520, inside the 595pt page. Fifty lines at 15pt leading put the last baseline at 800 - 49
     * × 15 = 65.
     */
    private static final int PDF_LINE_CHARS = 40;
    private static final int PDF_PAGE_LINES = 50;

    private static String makeDir(String path) {
        // The result of mkdirs is ignored, so an existing folder and a failed creation both return
        // the path unchanged.
        new File(path).mkdirs();
        return path;
    }

    public static void createSDDir() {
        makeDir(TSCAN_DIR);
    }

    public static String createSdCarFileMethod() {
        return makeDir(TSCAN_DIR);
    }

    public static String createCameraPicFile(String name) {
        return makeDir(TSCAN_DIR_PIC) + "/" + name;
    }

    /**
     * Crop and camera pictures share the pic folder; only the name tells them apart.
     */
    public static String createCropPicFile(String name) {
        return createCameraPicFile(name);
    }

    public static String createCarLuBanMethod() {
        return makeDir(TSCAN_DIR_LUBAN);
    }

    public static boolean renameFileOrDir(String oldPath, String newPath) {
        // File.renameTo returns false instead of throwing when it cannot move, for example across
        // storage volumes.
        return new File(oldPath).renameTo(new File(newPath));
    }

    /**
     * Deletes the folder with all it holds.
     */
    public static void deleteDir(String path) {
        File dir = new File(path);
        // listFiles is null for a plain file or an unreadable folder, so a file path is simply
        // deleted. Children go first because delete fails on a non-empty folder.
        File[] children = dir.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteDir(child.getPath());
            }
        }
        dir.delete();
    }

    /**
     * Writes text as a UTF-8 TXT file into the tscan folder: 0 on success, -1 on failure.
     */
    public static int savFileToSD(String name, String text) {
        // Overwrites any file of the same name; try-with-resources closes the stream on both
        // outcomes.
        try (FileOutputStream fos = new FileOutputStream(new File(createSdCarFileMethod(), name))) {
            fos.write(text.getBytes(StandardCharsets.UTF_8));
            return 0;
        } catch (IOException e) {
            LogUtil.e(TAG, "TXT文件保存失败:" + e.getMessage());
            return -1;
        }
    }

    /**
     * Writes a PDF of the text into the tscan folder off the main thread, then posts PDFEvent: 0 on
     * success, 1 on failure.
     */
    public static void savePdfFileMethod(final String name, final String text) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                int error = 0;
                try {
                    writePdf(new File(createSdCarFileMethod(), name), text);
                } catch (Exception e) {
                    LogUtil.e(TAG, "PDF文件保存失败:" + e.getMessage());
                    error = 1;
                }
                // Posted from the worker thread, so subscribers that touch views need
                // ThreadMode.MAIN.
                EventBus.getDefault().post(new PDFEvent(error));
            }
        }).start();
    }

    /**
     * A4 pages of 12pt text in the standard, not embedded, CJK font STSong-Light, written as UCS-2
     * hex strings.
     */
    private static void writePdf(File file, String text) throws IOException {
        List<String> lines = new ArrayList<>();
        // Limit -1 keeps trailing empty lines, and the do-while adds an empty string for each
        // blank line, so it still takes a line on the page. Empty text gives one blank line and
        // one page, and a 95-char line becomes lines of 40, 40 and 15 chars.
        for (String line : text.split("\n", -1)) {
            do {
                int end = Math.min(PDF_LINE_CHARS, line.length());
                lines.add(line.substring(0, end));
                line = line.substring(end);
            } while (!line.isEmpty());
        }
        List<String> objects = new ArrayList<>();
        // Object number is list position plus one: 1 catalog, 2 page tree, 3 font, 4 font
        // descriptor, then a page and content pair for each page.
        objects.add("<</Type/Catalog/Pages 2 0 R>>");
        // Placeholder for object 2, which needs the kid list known only after the pages are laid
        // out.
        objects.add("");
        // A Type0 font with a UCS-2 CMap, so each two-byte code in a hex string selects a glyph; W
        // gives CIDs 1 to 95 a width of 500, and all others the default 1000.
        objects.add("<</Type/Font/Subtype/Type0/BaseFont/STSong-Light/Encoding/UniGB-UCS2-H/DescendantFonts[<</Type/Font"
                + "/Subtype/CIDFontType0/BaseFont/STSong-Light/CIDSystemInfo<</Registry(Adobe)/Ordering(GB1)/Supplement 4>>"
                + "/FontDescriptor 4 0 R/W[1 95 500]>>]>>");
        objects.add("<</Type/FontDescriptor/FontName/STSong-Light/Flags 6/FontBBox[-25 -254 1000 880]/ItalicAngle 0"
                + "/Ascent 880/Descent -120/CapHeight 880/StemV 93>>");
        StringBuilder kids = new StringBuilder();
        for (int first = 0; first < lines.size(); first += PDF_PAGE_LINES) {
            // Text starts at x 40, y 800 with a 15pt leading; each T* after a line moves down by
            // one leading.
            StringBuilder content = new StringBuilder("BT /F1 12 Tf 15 TL 40 800 Td");
            for (String line : lines.subList(first, Math.min(first + PDF_PAGE_LINES, lines.size()))) {
                content.append(" <");
                for (char c : line.toCharArray()) {
                    // Each UTF-16 char becomes four hex digits, for example 'A' becomes 0041, so
                    // the content stays pure ASCII.
                    content.append(String.format(Locale.ROOT, "%04X", (int) c));
                }
                content.append("> Tj T*");
            }
            content.append(" ET");
            // The page object takes number size+1 before it is added, and its contents object
            // follows at size+2; the first page gets 5 and 6, the second 7 and 8.
            kids.append(objects.size() + 1).append(" 0 R ");
            objects.add("<</Type/Page/Parent 2 0 R/MediaBox[0 0 595 842]/Resources<</Font<</F1 3 0 R>>>>/Contents "
                    + (objects.size() + 2) + " 0 R>>");
            // Length counts chars, which equal bytes here because the content is pure ASCII.
            objects.add("<</Length " + content.length() + ">>stream\n" + content + "\nendstream");
        }
        // Count is the objects beyond the four fixed ones, halved; for example, 10 objects give
        // (10 - 4) / 2 = 3 pages.
        objects.set(1, "<</Type/Pages/Kids[" + kids + "]/Count " + (objects.size() - 4) / 2 + ">>");
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        // The entry count adds the free object 0, which always leads the table.
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.size() + 1) + "\n0000000000 65535 f \n");
        for (int i = 0; i < objects.size(); i++) {
            // The offset is taken before the object is appended, so it points at its "n 0 obj"
            // header; pdf.length() equals the byte offset because every char is ASCII.
            xref.append(String.format(Locale.ROOT, "%010d 00000 n \n", pdf.length()));
            pdf.append(i + 1).append(" 0 obj\n").append(objects.get(i)).append("\nendobj\n");
        }
        // startxref must give the byte offset of the xref table, which begins right after the last
        // object.
        int xrefOffset = pdf.length();
        pdf.append(xref).append("trailer\n<</Size ").append(objects.size() + 1).append("/Root 1 0 R>>\nstartxref\n")
                .append(xrefOffset).append("\n%%EOF\n");
        try (FileOutputStream fos = new FileOutputStream(file)) {
            fos.write(pdf.toString().getBytes(StandardCharsets.US_ASCII));
        }
    }
}
