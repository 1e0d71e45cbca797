/*
 * Extracts stream variants from an M3U playlist. The file form reads the whole file into a string
 * and passes it to the string form. The string form strips the #EXTM3U header and splits on the
 * system line separator. For each #EXT-X-STREAM-INF line that carries VIDEO="...", it pairs the
 * quoted value with the following line as its URL. Results come back in an M3UHolder whose two
 * lists share indexes.
 */
package com.evlania.data;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.NoSuchElementException;
import java.util.Scanner;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class M3UParser {
    public M3UParser() throws Exception {

    }

    public String convertStreamToString(final InputStream is) {
        // The "\\A" delimiter makes the whole stream one token. An empty stream has no token
        // and yields "". Closing the scanner closes the stream.
        try (Scanner scanner = new Scanner(is)) {
            return scanner.useDelimiter("\\A").next();
        } catch (final NoSuchElementException e) {
            return "";
        }
    }

    public M3UHolder parseM3U(final File file) throws FileNotFoundException {
        String result = "";
        // A missing file gives null rather than an empty holder, so callers have to check for it.
        if (file.exists()) {
            result = convertStreamToString(new FileInputStream(file));
            return parseM3U(result);
        } else {
            return null;
        }
    }

    public M3UHolder parseM3U(final String in) throws FileNotFoundException {
        String m3u = in;
        m3u = m3u.replaceAll("#EXTM3U", "").trim();

        final ArrayList<String> data = new ArrayList<>();
        final ArrayList<String> url = new ArrayList<>();

        final String[] strArr = m3u.split(System.getProperty("line.separator"));
        for (int i = 0; i < strArr.length; i++) {
            final String str = strArr[i];
            if (str.startsWith("#EXT-X-STREAM-INF")) {
                // The greedy (.*) captures up to the last quote on the line; for VIDEO="720p" the
                // stored name is 720p.
                final Pattern p = Pattern.compile("VIDEO=\"(.*)\"");
                final Matcher m = p.matcher(str);
                if (m.find()) {
                    data.add(m.group(1));
                    // The line right after the tag is taken as its URL, and both lists are
                    // appended together, so index i names and locates the same variant.
                    url.add(strArr[i + 1]);
                }
            }
        }
        return new M3UHolder(data, url);
    }

    public class M3UHolder {
        private ArrayList<String> url;
        private ArrayList<String> data;

        public M3UHolder(ArrayList<String> data, ArrayList<String> url) {
            this.data = data;
            this.url = url;
        }

        /**
         * Counts names only; a null list counts as zero. getName and getUrl read the two lists at
         * the same index.
         */
        public int getSize() {
            return data != null ? data.size() : 0;
        }

        public String getName(int i) {
            return data.get(i);
        }

        public String getUrl(int i) {
            return url.get(i);
        }
    }
}
