/*
 * Stand-in OCR for the OCR servers: hands the posted image to Debian's tesseract
 * (`tesseract IMG stdout tsv`) and returns its words with their boxes and line numbers.
 */
package standin;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public final class Tesseract {

    /** One recognised word; line counts the text lines of the image from 0. */
    public static final class Word {
        public final String text;
        public final int left, top, width, height, line;

        Word(String text, int left, int top, int width, int height, int line) {
            this.text = text;
            this.left = left;
            this.top = top;
            this.width = width;
            this.height = height;
            this.line = line;
        }
    }

    private Tesseract() {
    }

    /** Words of an encoded image (PNG, JPEG, ...), in reading order. */
    public static List<Word> words(byte[] image) throws IOException, InterruptedException {
        File file = File.createTempFile("ocr", ".img");
        try {
            Files.write(file.toPath(), image);
            ProcessBuilder builder = new ProcessBuilder("tesseract", file.getPath(), "stdout", "tsv")
                    .redirectError(ProcessBuilder.Redirect.DISCARD);
            // one thread: OpenMP's spinning threads make a small image take a minute on a busy machine
            builder.environment().put("OMP_THREAD_LIMIT", "1");
            Process process = builder.start();
            String tsv = new String(process.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
            if (process.waitFor() != 0) {
                throw new IOException("tesseract failed");
            }
            return parse(tsv);
        } finally {
            file.delete();
        }
    }

    /** Text lines of the image, the words of each joined by a space. */
    public static List<String> lines(List<Word> words) {
        List<String> lines = new ArrayList<>();
        for (Word w : words) {
            while (lines.size() <= w.line) {
                lines.add("");
            }
            String line = lines.get(w.line);
            lines.set(w.line, line.isEmpty() ? w.text : line + " " + w.text);
        }
        return lines;
    }

    // columns: level page_num block_num par_num line_num word_num left top width height conf text
    static List<Word> parse(String tsv) {
        List<Word> words = new ArrayList<>();
        String lastKey = null;
        int line = -1;
        for (String row : tsv.split("\n")) {
            String[] c = row.split("\t");
            if (c.length < 12 || !"5".equals(c[0]) || c[11].trim().isEmpty()) {
                continue;
            }
            String key = c[2] + "/" + c[3] + "/" + c[4];
            if (!key.equals(lastKey)) {
                lastKey = key;
                line++;
            }
            words.add(new Word(c[11].trim(), Integer.parseInt(c[6]), Integer.parseInt(c[7]),
                    Integer.parseInt(c[8]), Integer.parseInt(c[9]), line));
        }
        return words;
    }
}
