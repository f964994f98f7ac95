/*
 * Builds a multipart form body in memory for a Volley POST. getBody writes one part for each text
 * entry of getParams, then one for each file entry of getDataParts, then the closing delimiter.
 * Both maps are empty unless a subclass overrides them. The boundary is fixed when the request is
 * built, and getBodyContentType announces that same boundary, so the two must stay in step.
 */
package id.telkomsel.tbike.extended;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * POST request with a multipart/form-data body: the text fields of getParams() followed by the
 * files of getDataParts(). The raw network response is delivered to the listener.
 */
public class MultipartRequest extends Request<NetworkResponse> {

    private final String twoHyphens = "--";
    private final String lineEnd = "\r\n";
    /**
     * Millisecond time makes the boundary differ between requests; it must not occur inside any
     * part's content.
     */
    private final String boundary = "apiclient-" + System.currentTimeMillis();

    private Response.Listener<NetworkResponse> mListener;
    private Map<String, String> mHeaders;

    /**
     * @param headers extra request headers; null sends only Volley's defaults
     */
    public MultipartRequest(String url, Map<String, String> headers,
                            Response.Listener<NetworkResponse> listener,
                            Response.ErrorListener errorListener) {
        super(Method.POST, url, errorListener);
        this.mListener = listener;
        this.mHeaders = headers;
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        // Given headers replace Volley's defaults rather than adding to them; the Content-Type
        // comes from getBodyContentType either way.
        return (mHeaders != null) ? mHeaders : super.getHeaders();
    }

    @Override
    public String getBodyContentType() {
        return "multipart/form-data;boundary=" + boundary;
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // Volley's Request.getParams returns null unless overridden, so by default no text
            // parts are written.
            Map<String, String> params = getParams();
            if (params != null && params.size() > 0) {
                for (Map.Entry<String, String> entry : params.entrySet()) {
                    writeText(bos, entry.getKey(), entry.getValue());
                }
            }

            Map<String, DataPart> data = getDataParts();
            if (data != null && data.size() > 0) {
                for (Map.Entry<String, DataPart> entry : data.entrySet()) {
                    writeData(bos, entry.getKey(), entry.getValue());
                }
            }

            // The closing delimiter is the boundary with two hyphens on both sides:
            // --apiclient-<time>--.
            bos.write((twoHyphens + boundary + twoHyphens + lineEnd).getBytes("UTF-8"));
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        // Null is returned only when writing fails, and Volley then sends no body.
        return null;
    }

    /**
     * Files to upload, keyed by form field name. Subclasses override it; by default there are
     * none.
     */
    protected Map<String, DataPart> getDataParts() {
        return null;
    }

    @Override
    protected Response<NetworkResponse> parseNetworkResponse(NetworkResponse response) {
        // Every response that reaches parsing counts as success; the listener gets the status,
        // headers and raw bytes unparsed.
        return Response.success(response, HttpHeaderParser.parseCacheHeaders(response));
    }

    @Override
    protected void deliverResponse(NetworkResponse response) {
        mListener.onResponse(response);
    }

    private void writeText(ByteArrayOutputStream bos, String name, String value) throws IOException {
        bos.write((twoHyphens + boundary + lineEnd).getBytes("UTF-8"));
        // A field named title with value Flat becomes the boundary line, a Content-Disposition
        // line with name="title", the text/plain line, a blank line and then Flat, each ending in
        // CRLF.
        bos.write(("Content-Disposition: form-data; name=\"" + name + "\"" + lineEnd).getBytes("UTF-8"));
        bos.write(("Content-Type: text/plain; charset=UTF-8" + lineEnd).getBytes("UTF-8"));
        bos.write(lineEnd.getBytes("UTF-8"));
        bos.write((value + lineEnd).getBytes("UTF-8"));
    }

    private void writeData(ByteArrayOutputStream bos, String name, DataPart part) throws IOException {
        bos.write((twoHyphens + boundary + lineEnd).getBytes("UTF-8"));
        bos.write(("Content-Disposition: form-data; name=\"" + name + "\"; filename=\""
                + part.getFileName() + "\"" + lineEnd).getBytes("UTF-8"));
        // The Content-Type line is left out when the type is null or only spaces.
        if (part.getType() != null && !part.getType().trim().isEmpty()) {
            bos.write(("Content-Type: " + part.getType() + lineEnd).getBytes("UTF-8"));
        }
        bos.write(lineEnd.getBytes("UTF-8"));
        bos.write(part.getContent());
        // The CRLF after the bytes ends this part before the next boundary.
        bos.write(lineEnd.getBytes("UTF-8"));
    }

    /**
     * One file of the form: its file name, its bytes and its MIME type.
     */
    public static class DataPart {
        private String fileName;
        private byte[] content;
        private String type;

        public DataPart(String fileName, byte[] data, String mimeType) {
            this.fileName = fileName;
            this.content = data;
            this.type = mimeType;
        }

        public String getFileName() {
            return fileName;
        }

        public byte[] getContent() {
            return content;
        }

        public String getType() {
            return type;
        }
    }
}
