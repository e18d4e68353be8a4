/*
 * Downloads a page with Jsoup on a background thread and builds a direct .mp4 URL from the first
 * element whose HTML ends with a closing script tag and mentions mp4. doInBackground hands the URL
 * to scrapeLink, and onPostExecute passes the returned string to showResult. Extraction slices the
 * script text between fixed pipe-delimited markers, with a separate branch for each host name
 * matched in the page URL. When any exception is thrown, a second parse runs on lastLine, the
 * field shared between the loop and the catch block. The result is an empty string whenever no key
 * is found.
 */
package com.app.player.lts.util;

import android.os.AsyncTask;

import org.jsoup.Jsoup;
import org.jsoup.select.Elements;

/**
 * Declared with raw types, so parameters and result are plain Objects and are cast in the
 * callbacks.
 */
public class LinkScraperTask extends AsyncTask {
    /**
     * Holds the HTML of the element the loop read last. It is a field so the catch block can retry
     * on it. It is null if the fetch fails on the first call.
     */
    String lastLine;

    @Override
    protected Object doInBackground(Object[] objects) {
        // Only the first parameter is used, as the page URL. The cast needs the task to be
        // executed with String arguments.
        return scrapeLink((String[]) objects);
    }

    @Override
    protected void onPostExecute(Object object) {
        String result = (String) object;
        showResult(result);
    }
    /**
     * Returns "" when no element qualifies, when a qualifying element yields an empty key, or when
     * both parse attempts fail.
     */
    protected String scrapeLink(String... strings) {
        String url = strings[0];
        String link = "";

        try {
                Elements elements = Jsoup.connect(url)
                        .userAgent("Mozilla/5.0 (X11; Linux x86_64) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/51.0.2704.103 Safari/537.36")
                        .header("Content-Type", "application/html").get().getAllElements();
            // Reset only after the fetch succeeds, so a failed fetch leaves lastLine as it was for
            // the catch block.
            lastLine = "";
            for (int y=0;y<elements.size();y++) {
                System.out.print("Lineazz: " + elements.get(y).toString());
                lastLine = elements.get(y).toString();
                // The loop breaks after the first element that passes both checks, whether or not
                // a link was built from it.
                if (lastLine.endsWith("</script>")) {
                    if (lastLine.contains("mp4")) {
                        String key = "";
                        System.out.println("la linea super secreta es: " + lastLine);
                        if (url.contains("gamovideo")) {
                            String term = "mp4|";
                            System.out.println("entro a gamovideo");
                            int index = lastLine.indexOf(term);
                            String server = "";
                            String newLine = lastLine.substring(index + term.length(), lastLine.length());
                            term = "|com|";
                            index = newLine.indexOf(term);
                            // If "|com|" or "|doPlay|" is absent, indexOf returns -1, substring
                            // throws, and control moves to the catch block.
                            key = newLine.substring(0, index);
                            newLine = newLine.substring(index + term.length(), newLine.length());
                            term = "|doPlay|";
                            index = newLine.indexOf(term);
                            newLine = newLine.substring(0, index);
                            // the server name follows "|||"
                            term = "|||";
                            newLine = newLine.substring(newLine.indexOf(term) + term.length(), newLine.length());
                            server = newLine;
                            System.out.println("la key es: " + key);
                            System.out.println("el servidor es: " + server);
                            link = "http://" + server + ".gamovideo.com:8777/" + key + "/v.mp4";
                            System.out.println("getcontent 2: " + link);
                        } else if (url.contains("clipwatching")) {
                            String term = "position|";
                            int index = lastLine.indexOf(term);
                            String rest = lastLine.substring(index + term.length(), lastLine.length());
                            String server = rest.substring(0, rest.indexOf("|data"));
                            if (rest.contains("|720p|")) {
                                String quality = "|720p|";
                                int qualityIndex = lastLine.indexOf(quality);
                                String tail = lastLine.substring(qualityIndex + quality.length(), lastLine.length());
                                // The 720p key ends at "|sources", while the lower qualities end
                                // at the next pipe.
                                key = tail.substring(0, tail.indexOf("|sources"));
                                link = "https://" + server + ".clipwatching.com/" + key + "/v.mp4";
                                System.out.println("el link es : " + link);
                            } else if (rest.contains("|480p")) {
                                String quality = "|480p|";
                                int qualityIndex = lastLine.indexOf(quality);
                                String tail = lastLine.substring(qualityIndex + quality.length(), lastLine.length());
                                key = tail.substring(0, tail.indexOf("|"));
                                link = "https://" + server + ".clipwatching.com/" + key + "/v.mp4";
                                System.out.println("el link es : " + link);
                            } else if (rest.contains("|360p")) {
                                String quality = "|360p|";
                                int qualityIndex = lastLine.indexOf(quality);
                                String tail = lastLine.substring(qualityIndex + quality.length(), lastLine.length());
                                key = tail.substring(0, tail.indexOf("|"));
                                link = "https://" + server + ".clipwatching.com/" + key + "/v.mp4";
                                System.out.println("el link es : " + link);
                            } else if (rest.contains("|240p")) {
                                String quality = "|240p|";
                                int qualityIndex = lastLine.indexOf(quality);
                                String tail = lastLine.substring(qualityIndex + quality.length(), lastLine.length());
                                key = tail.substring(0, tail.indexOf("|"));
                                link = "https://" + server + ".clipwatching.com/" + key + "/v.mp4";
                                System.out.println("el link es : " + link);
                            }
                        }
                        // An empty key, including the case of a URL that matches neither host,
                        // clears the result back to an empty string.
                        if (key == "" || key==null || key.isEmpty()) {
                            link="";
                        }

                        break;
                    }
                }
            }

        } catch (Exception e) {
            try {
                String key = "";
                // second attempt on the last line read
                if (url.contains("clipwatching")) {
                    // In this layout the server follows "3D0|" and ends at the next pipe, and each
                    // quality marker carries a "|label|" suffix. URLs for other hosts leave the
                    // key empty, so the link is cleared.
                    String term = "3D0|";
                    int index = lastLine.indexOf(term);
                    String rest = lastLine.substring(index + term.length(), lastLine.length());
                    String server = rest.substring(0, rest.indexOf("|"));
                    System.out.println("el server es: "+server);
                    if (rest.contains("|720p|label|")) {
                        String quality = "|720p|label|";
                        int qualityIndex = lastLine.indexOf(quality);
                        String tail = lastLine.substring(qualityIndex + quality.length(), lastLine.length());
                        key = tail.substring(0, tail.indexOf("|sources"));
                        link = "https://"+server + ".clipwatching.com/" + key + "/v.mp4";
                        System.out.println("el link es : "+link);
                    } else if (rest.contains("|480p")) {
                        String quality = "|480p|label|";
                        int qualityIndex = lastLine.indexOf(quality);
                        String tail = lastLine.substring(qualityIndex + quality.length(), lastLine.length());
                        key = tail.substring(0, tail.indexOf("|"));
                        link = "https://" + server + ".clipwatching.com/" + key + "/v.mp4";
                        System.out.println("el link es : "+link);

                    } else if (rest.contains("|360p")) {
                        String quality = "|360p|label|";
                        int qualityIndex = lastLine.indexOf(quality);
                        String tail = lastLine.substring(qualityIndex + quality.length(), lastLine.length());
                        key = tail.substring(0, tail.indexOf("|"));
                        link = "https://" + server + ".clipwatching.com/" + key + "/v.mp4";
                        System.out.println("el link es : "+link);
                    } else if (rest.contains("|240p")) {
                        String quality = "|240p|label|";
                        int qualityIndex = lastLine.indexOf(quality);
                        String tail = lastLine.substring(qualityIndex + quality.length(), lastLine.length());
                        key = tail.substring(0, tail.indexOf("|"));
                        link = "https://" + server + ".clipwatching.com/" + key + "/v.mp4";
                        System.out.println("el link es : "+link);
                    }
                }
                if (key == "" || key==null || key.isEmpty()) {
                    link="";
                }
            } catch (Exception ex) {
                // Failures of the retry are only printed, and link keeps the value it already had.
                ex.printStackTrace();
            }
            System.out.println("entro a la excpcion");
            System.out.println("Error: de consulta" + e.getMessage());
        }
        return link;
    }

    /**
     * Protected so a subclass can override it to use the link on the main thread. This version
     * only prints it.
     */
    protected void showResult (String link) {
        System.out.println("el resultado es: " +link );
    }


}
