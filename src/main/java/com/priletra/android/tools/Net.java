/*
 * Fetches response bodies over HTTP or HTTPS with HttpURLConnection and returns them as strings.
 * Each public getStringFromUrl overload first checks for an https URL and hands off to a private
 * HttpsURLConnection twin that repeats the plain-HTTP code, so each behaviour is coded twice. Form
 * posts are built by generatePostData as URL-encoded pairs, while the body/requestMethod variants
 * send a raw JSON string. getHttpURLConnection and getStringFrom split one request into two calls:
 * the first writes the body and returns the connection, and the second reads the response. The
 * reading methods close their streams through releaseResources in finally blocks, while
 * getHttpsInputStream and getHttpsURLConnection leave what they return to the caller.
 */
package com.priletra.android.tools;

import android.util.Pair;
import android.webkit.URLUtil;

import com.priletra.android.tools.exceptions.JsonLoadInterruption;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;
import java.util.Scanner;

import javax.net.ssl.HttpsURLConnection;

public class Net {
    /**
     * HTTP method names for the requestMethod parameter of the body-sending methods.
     */
    public static final String POST = "POST";
    public static final String DELETE = "DELETE";
    public static final String PUT = "PUT";
    public static final String GET = "GET";
    /**
     * Connect timeout in milliseconds for the post and body-sending methods; those paths set no
     * read timeout.
     */
    public static final int CONNECTION_TIME_OUT = 5000;
    /**
     * Sends a form post when postList is non-null and a plain GET when it is null; a non-null but
     * empty list reaches the three-argument overload, which returns null without any request.
     */
    public static String getStringFromUrl(String url, List<StrPair> postList) throws Exception {
        if (postList != null) {
            return getStringFromUrl(url, postList, true);
        } else {
            // https URLs go to a variant that sets no timeouts and rethrows failures as plain
            // Exception rather than JsonLoadInterruption.
            if (URLUtil.isHttpsUrl(url)) {
                return getStringFromHttpsUrl(url);
            }
            Util.log("getStringFromUrl method was called with url: " + url);
            String jsonStr = null;
            InputStream inputStream = null;
            Scanner scanner = null;
            try {
                URL urlObj = new URL(url);
                // URL.openStream connects with default settings, so this path applies no timeouts.
                inputStream = urlObj.openStream();
                scanner = new Scanner(inputStream, "UTF-8");
                // The \A delimiter matches only at the start of input, so next() returns the whole
                // stream as one token; an empty body makes next() throw NoSuchElementException,
                // which the catch below turns into JsonLoadInterruption.
                jsonStr = scanner.useDelimiter("\\A").next();
            } catch (Exception e) {
                String errStr = "problem while loading json: " + e.toString();
                Util.log("getStringFromUrl => " + errStr);
                throw new JsonLoadInterruption(errStr);
            } finally {
                // Runs on success and failure alike; jsonStr is already a complete String, so
                // closing the streams does not affect it.
                releaseResources(scanner, inputStream, null, null, null, null);
            }
            return jsonStr;
        }
    }
    /**
     * GET with caller-supplied connect and read timeouts in milliseconds; under HttpURLConnection
     * rules, zero means wait indefinitely.
     */
    public static String getStringFromUrl(String url, int connectionTimeout, int readTimeout) throws Exception {
        if (URLUtil.isHttpsUrl(url)) {
            return getStringFromHttpsUrl(url, connectionTimeout, readTimeout);
        }
        Util.log("getStringFromUrl method was called with url: " + url);
        String jsonStr = null;
        InputStream inputStream = null;
        Scanner scanner = null;
        try {
            URL urlObj = new URL(url);
            HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);
            // getInputStream sends the request, and an error status such as 404 makes it throw an
            // IOException, which is wrapped below.
            inputStream = conn.getInputStream();
            scanner = new Scanner(inputStream, "UTF-8");
            jsonStr = scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            String errStr = "problem while loading String data 1: " + e.toString();
            Util.log("getStringFromUrl => " + errStr);
            throw new JsonLoadInterruption(errStr);
        } finally {
            releaseResources(scanner, inputStream, null, null, null, null);
        }
        return jsonStr;
    }
    /**
     * Posts postList as form data, or only opens and reads the URL when hasOutput is false; a null
     * or empty postList is logged and returns null with no network call.
     */
    public static String getStringFromUrl(String url, List<StrPair> postList, boolean hasOutput) throws Exception {
        OutputStream outputStream = null;
        Scanner scanner = null;
        if (postList != null && postList.size() > 0) {
            if (URLUtil.isHttpsUrl(url)) {
                return getStringFromHttpsUrl(url, postList, hasOutput);
            }
            Util.log("getStringFromUrl method was called with url: " + url);
            String postData = generatePostData(postList);
            InputStream inputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            try {
                URL urlObj = new URL(url);
                HttpURLConnection conn = (HttpURLConnection)urlObj.openConnection();
                // When hasOutput is false no body is written, so postData is built and logged but
                // not sent.
                conn.setDoOutput(hasOutput);
                // A chunk length of 0 selects the default chunk size, so the body is streamed
                // without a fixed Content-Length.
                conn.setChunkedStreamingMode(0); // Or any chunk length.
                conn.setConnectTimeout(CONNECTION_TIME_OUT);

                if (hasOutput) {
                    outputStream = conn.getOutputStream();
                    outputStreamWriter = new OutputStreamWriter(outputStream);
                    // The writer uses the platform default charset, which leaves postData
                    // unchanged because URL encoding has already reduced it to ASCII.
                    outputStreamWriter.write(postData);
                    outputStreamWriter.flush();
                }

                // The response is read only after the body is flushed; getInputStream completes
                // the request and throws on an error status.
                inputStream = conn.getInputStream();
                scanner = new Scanner(inputStream, "UTF-8");
                // Returning from inside try still runs finally, which closes the scanner and the
                // streams after the token has been taken.
                return scanner.useDelimiter("\\A").next();

            } catch (Exception e) {
                String errStr = "problem while loading String data 2: " + e.toString();
                Util.log("getStringFromUrl => " + errStr);
                throw new JsonLoadInterruption(errStr);
            } finally {
                releaseResources(scanner, inputStream, outputStreamWriter, outputStream, null, null);
            }
        } else {
            Util.log("postList should not be null or empty in getStringFromUrl method, so skipping this request!");
        }
        return null;
    }
    /**
     * HTTPS twin of the three-argument post, with the same null/empty and hasOutput rules;
     * failures are also wrapped in JsonLoadInterruption.
     */
    private static String getStringFromHttpsUrl(String url, List<StrPair> postList, boolean hasOutput) throws Exception {
        OutputStream outputStream = null;
        Scanner scanner = null;
        if (postList != null && postList.size() > 0) {
            Util.log("getStringFromUrl method was called with url: " + url);
            String postData = generatePostData(postList);
            InputStream inputStream = null;
            OutputStreamWriter outputStreamWriter = null;
            try {
                URL urlObj = new URL(url);
                HttpsURLConnection conn = (HttpsURLConnection)urlObj.openConnection();
                conn.setDoOutput(hasOutput);
                conn.setChunkedStreamingMode(0); // Or any chunk length.
                conn.setConnectTimeout(CONNECTION_TIME_OUT);

                if (hasOutput) {
                    outputStream = conn.getOutputStream();
                    outputStreamWriter = new OutputStreamWriter(outputStream);
                    outputStreamWriter.write(postData);
                    outputStreamWriter.flush();
                }

                inputStream = conn.getInputStream();
                scanner = new Scanner(inputStream, "UTF-8");
                return scanner.useDelimiter("\\A").next();
            } catch (Exception e) {
                String errStr = "problem while loading String data 3: " + e.toString();
                Util.log("getStringFromUrl => " + errStr);
                throw new JsonLoadInterruption(errStr);
            } finally {
                releaseResources(scanner, inputStream, outputStreamWriter, outputStream, null, null);
            }
        } else {
            Util.log("postList should not be null or empty in getStringFromUrl method, so skipping this request!");
        }
        return null;
    }
    /**
     * HTTPS GET with explicit timeouts; unlike the http path, failures are rethrown as plain
     * Exception carrying the message.
     */
    private static String getStringFromHttpsUrl(String url, int connectionTimeout, int readTimeout) throws Exception {
        Util.log("getStringFromUrl method was called with url: " + url);
        InputStream inputStream = null;
        Scanner scanner = null;
        try {
            URL urlObj = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection)urlObj.openConnection();
            conn.setConnectTimeout(connectionTimeout);
            conn.setReadTimeout(readTimeout);
            inputStream = conn.getInputStream();
            scanner = new Scanner(inputStream, "UTF-8");
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            String errStr = "problem while loading String data 4: " + e.toString();
            Util.log("getStringFromHttpsUrl => " + errStr);
            throw new Exception(errStr);
        } finally {
            releaseResources(scanner, inputStream, null, null, null, null);
        }
    }
    /**
     * HTTPS GET with no timeouts set, reached when the two-argument getStringFromUrl receives a
     * null postList.
     */
    private static String getStringFromHttpsUrl(String url) throws Exception {
        Util.log("getStringFromUrl method was called with url: " + url);
        InputStream inputStream = null;
        Scanner scanner = null;
        try {
            URL urlObj = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection)urlObj.openConnection();
            inputStream = conn.getInputStream();
            scanner = new Scanner(inputStream, "UTF-8");
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            String errStr = "problem while loading String data 5: " + e.toString();
            Util.log("getStringFromUrl => " + errStr);
            throw new Exception(errStr);
        } finally {
            releaseResources(scanner, inputStream, null, null, null, null);
        }
    }
    /**
     * Reads the whole response of a connection the caller built, for example one from
     * getHttpsURLConnection, and returns null for a null connection.
     */
    public static String getStringFromHttpsConnection(HttpsURLConnection conn) throws Exception {
        Util.log("getStringFromHttpsConnection method was called with url: " + conn);
        InputStream inputStream = null;
        Scanner scanner = null;
        // This check comes after the log line, so a null connection is logged before null is
        // returned.
        if (conn == null) return null;
        try {
            inputStream = conn.getInputStream();
            scanner = new Scanner(inputStream, "UTF-8");
            return scanner.useDelimiter("\\A").next();
        } catch (Exception e) {
            String errStr = "problem while loading String data 6: " + e.toString();
            Util.log("getStringFromHttpsConnection => " + errStr);
            throw new Exception(errStr);
        } finally {
            releaseResources(scanner, inputStream, null, null, null, null);
        }
    }
    /**
     * Builds a form-encoded string: pairs whose second value is null are dropped, and the rest are
     * URL-encoded in UTF-8 and joined by &. For ("a","1"), ("b",null), ("c d","x&y") the result is
     * a=1&c+d=x%26y; an empty list gives "".
     */
    public static String generatePostData(List<StrPair> postList) throws Exception {
        StringBuilder sb = new StringBuilder("");
        // StrPair elements are read as Pair, so first and second are cast to String before
        // encoding.
        for (Pair post : postList) {
            if (post.second != null) {
                // The separator is added only before the second and later kept pairs, so dropped
                // pairs leave no stray &.
                if (sb.length() > 0) {
                    sb.append("&");
                }
                sb.append(URLEncoder.encode((String) post.first, "UTF-8")).append("=").append(URLEncoder.encode((String) post.second, "UTF-8"));
            }
        }
        Util.log("Data which should be send wia getStringFromUrl method: " + sb.toString());
        return sb.toString();
    }
    /**
     * Sends body as JSON with the given HTTP method and returns the response with every line ended
     * by \n, so a non-empty result always ends in \n and \r\n becomes \n.
     */
    public static String getStringFromUrl(String url, String body, String requestMethod) throws Exception {
        Util.log("getStringFromUrl was called with url: " + url);
        OutputStreamWriter wr = null;
        Util.log("getStringFromUrl body post data: " + body);
        Util.log("requestMethod: " + requestMethod);
        BufferedReader reader = null;
        StringBuilder sb = new StringBuilder();
        InputStreamReader inputStreamReader = null;
        try {
            URL serverAddress = new URL(url);
            HttpURLConnection connection;

            // HttpsURLConnection extends HttpURLConnection, so either branch fits the shared
            // variable.
            if(URLUtil.isHttpsUrl(url)){
                connection = (HttpsURLConnection) serverAddress.openConnection();
            }
            else {
                connection = (HttpURLConnection) serverAddress.openConnection();
            }

            // Headers and the method must be set before getOutputStream connects; a null body
            // throws here and is rethrown below.
            connection.setRequestProperty("Content-Length", "" + body.length());
            connection.setRequestProperty("Content-Type", "application/json");
            connection.setRequestProperty("Accept","application/json");
            connection.setRequestMethod(requestMethod);
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0); // Or any chunk length.
            connection.setConnectTimeout(CONNECTION_TIME_OUT);
            // getOutputStream opens the connection, and the connect timeout set above applies to
            // that step.
            wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(body);

            wr.flush();

            // InputStreamReader without a charset decodes with the platform default.
            inputStreamReader = new InputStreamReader(connection.getInputStream());
            reader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }


        } catch (Exception e) {
            // Any failure, including an error status from getInputStream, becomes a plain
            // Exception holding the cause's text.
            throw new Exception("Problem in GetStringFromUrl: " + e.toString());
        } finally {
            releaseResources(null, null, wr, null, reader, inputStreamReader);
        }
        return sb.toString();
    }
    /**
     * First half of a two-step request: sends body with the given method and returns the
     * connection unread, for getStringFrom to read. Unlike the method above, it sets no
     * Content-Type or Accept header.
     */
    public static HttpURLConnection getHttpURLConnection(String url, String body, String requestMethod) throws Exception {
        OutputStreamWriter wr = null;
        HttpURLConnection connection = null;
        try {
            Util.log("getStringFromUrl was called with url: " + url);
            Util.log("getStringFromUrl body post data: " + body);
            Util.log("requestMethod: " + requestMethod);

            URL serverAddress = new URL(url);

            if(URLUtil.isHttpsUrl(url)){
                connection = (HttpsURLConnection) serverAddress.openConnection();
            }
            else {
                connection = (HttpURLConnection) serverAddress.openConnection();
            }

            connection.setRequestProperty("Content-Length", "" + body.length());
            connection.setRequestMethod(requestMethod);
            connection.setDoOutput(true);
            connection.setChunkedStreamingMode(0); // Or any chunk length.
            connection.setConnectTimeout(CONNECTION_TIME_OUT);
            wr = new OutputStreamWriter(connection.getOutputStream());
            wr.write(body);
            wr.flush();

        } catch (Exception e) {
            throw new Exception("Problem in GetStringFromUrl: " + e.toString());
        } finally {
            // Closing the writer closes only the request body stream; the returned connection can
            // still be read.
            releaseResources(null, null, wr, null, null, null);
        }
        // Reached only on success, because the catch always rethrows.
        return connection;
    }

    /**
     * Second half of the two-step request: reads the response of a connection whose body was
     * already sent and ends each line with \n; a null connection throws and is wrapped.
     */
    public static String getStringFrom(HttpURLConnection connection) throws Exception {
        BufferedReader reader = null;
        InputStreamReader inputStreamReader = null;
        StringBuilder sb = new StringBuilder();
        try {
            inputStreamReader = new InputStreamReader(connection.getInputStream());
            reader = new BufferedReader(inputStreamReader);

            String line;
            while ((line = reader.readLine()) != null) {
                sb.append(line).append("\n");
            }
        } catch (Exception e) {
            throw new Exception("Problem in getStringFrom: " + e.toString());
        } finally {
            releaseResources(null, null, null, null, reader, inputStreamReader);
        }
        return sb.toString();
    }
    /**
     * Returns an open stream that the caller must close, or null after logging on any failure,
     * including a non-https URL failing the cast.
     */
    public static InputStream getHttpsInputStream(String url) {
        InputStream inputStream = null;
        try {
            URL urlObj = new URL(url);
            HttpsURLConnection conn = (HttpsURLConnection)urlObj.openConnection();
            inputStream = conn.getInputStream();
        } catch (Exception e) {
            Util.log("Problem in getHttpsInputStream: " + e.toString());
        }
        return inputStream;
    }
    /**
     * Returns an unconnected HttpsURLConnection that the caller can configure before passing it to
     * getStringFromHttpsConnection, or null on failure.
     */
    public static HttpsURLConnection getHttpsURLConnection(String url) {
        HttpsURLConnection conn = null;
        try {
            URL urlObj = new URL(url);
            conn = (HttpsURLConnection) urlObj.openConnection();
        } catch (Exception e) {
            Util.log("Problem in getHttpsConnection: " + e.toString());
        }
        return conn;
    }

    /**
     * Closes each non-null argument in its own try, so one failed close is logged and does not
     * stop the rest; callers pass null for anything they did not open.
     */
    private static void releaseResources(Scanner scanner, InputStream inputStream,
                                         OutputStreamWriter outputStreamWriter, OutputStream outputStream,
                                         BufferedReader bufferedReader,InputStreamReader inputStreamReader) {
        if (scanner != null) {
            try {
                // Scanner.close also closes its source, so the inputStream close that follows acts
                // on an already closed stream.
                scanner.close();
            } catch (Exception ee) {
                Util.log("releaseResources => can not close scanner : " + ee.toString());
            }
        }
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (Exception ee) {
                Util.log("releaseResources => can not close InputStream : " + ee.toString());
            }
        }
        if (outputStreamWriter != null) {
            try {
                outputStreamWriter.close();
            } catch (Exception ee) {
                Util.log("releaseResources => can not close outputStreamWriter: " + ee.toString());
            }
        }
        if (outputStream != null) {
            try {
                outputStream.close();
            } catch (Exception ee) {
                Util.log("releaseResources => can not close outputStream: " + ee.toString());
            }
        }
        if (bufferedReader != null) {
            try {
                bufferedReader.close();
            } catch (Exception ee) {
                Util.log("releaseResources => can not close bufferedReader: " + ee.toString());
            }
        }
        if (inputStreamReader != null) {
            try {
                inputStreamReader.close();
            } catch (Exception ee) {
                Util.log("releaseResources => can not close inputStreamReader: " + ee.toString());
            }
        }
    }
}
