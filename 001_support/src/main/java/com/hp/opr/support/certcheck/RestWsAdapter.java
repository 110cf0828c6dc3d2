package com.hp.opr.support.certcheck;

import com.hp.opr.util.api.logger.Logger;

import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;

import org.apache.http.HttpEntity;
import org.apache.http.HttpHost;
import org.apache.http.HttpRequest;
import org.apache.http.HttpResponse;
import org.apache.http.auth.AuthScope;
import org.apache.http.auth.UsernamePasswordCredentials;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.CookieStore;
import org.apache.http.client.CredentialsProvider;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.protocol.HttpClientContext;
import org.apache.http.cookie.Cookie;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.BasicCredentialsProvider;
import org.apache.http.impl.client.CloseableHttpClient;
import org.apache.http.impl.client.HttpClientBuilder;
import org.apache.http.util.EntityUtils;

/**
 * Adapter for the REST web services of the server.
 *
 */
public class RestWsAdapter {
    /**
     * Name of the cookie, set by GET /rest, whose value must be sent in SECURE_MODIFY_TOKEN_HEADER
     * on every POST.
     */
    private static final String SECURE_MODIFY_TOKEN = "secureModifyToken";
    private static final String SECURE_MODIFY_TOKEN_HEADER = "X-Secure-Modify-Token";
    /**
     * Sent as the id parameter of the custom action that runAction launches.
     */
    private static final String ACTION_ID = "399955b2-cc3f-1e0b-202d-50df457a3ff2";
    private static final Logger s_log = Logger.get(RestWsAdapter.class);

    private final String m_bsmServer;
    private CloseableHttpClient m_httpClient = null;
    private HttpHost m_proxy;
    private boolean m_useProxy = false;
    private String m_secureModifyToken;

    /**
     * Construct a RestWS object.
     *
     * @param serverUrl the base URL of the server
     */
    public RestWsAdapter(String serverUrl) {
        m_bsmServer = serverUrl;
    }

    /**
     * Set the http proxy information. This must be done before initializing.
     *
     * @param hostname the hostname for htpp proxy
     * @param port the port for the htpp proxy
     * @param protocol "http" or "https"
     */
    public void setProxy(String hostname, int port, String protocol) {
        // The client built in init keeps the proxy it was built with, so a later change would have
        // no effect.
        if (m_httpClient != null) {
            final String errmsg = "Proxy needs to be set before initialization";
            throw new IllegalStateException(errmsg);
        }
        if (!"http".equals(protocol) && !"https".equals(protocol)) {
            throw new IllegalArgumentException("Only http and https allowed as protocols");
        }
        // Accepts 0 to 65535 inclusive.
        if (port < 0 || port > 65535) {
            throw new IllegalArgumentException("illegal port number");
        }
        m_proxy = new HttpHost(hostname, port, protocol);
        m_useProxy = true;
    }

    /**
     * This method initializes the HTTP client.
     * @param username account name for login
     * @param password account password for login
     * @return true if the secure modify token could be obtained, false if not
     */
    public boolean init(String username, String password) {
        try {
            HttpClientBuilder builder = HttpClientBuilder.create();
            URL url = new URL(m_bsmServer);

            CredentialsProvider credentialsProvider = new BasicCredentialsProvider();
            // Credentials are scoped to the server's host and port. A URL without an explicit port
            // gives -1, which AuthScope treats as any port.
            credentialsProvider.setCredentials(new AuthScope(url.getHost(), url.getPort()),
                    new UsernamePasswordCredentials(username, password));
            builder.setDefaultCredentialsProvider(credentialsProvider);

            if (m_useProxy) {
                builder.setProxy(m_proxy);
            }
            m_httpClient = builder.build();
            // Fetching the token right away also tests that the server is reachable and the login
            // works.
            m_secureModifyToken = getSecureModifyToken(m_httpClient);

        } catch (MalformedURLException e) {
            // A malformed server URL is reported the same way as a missing token.
            m_secureModifyToken = null;
        }

        // if m_secureModifyToken is null, there is a problem with the
        // http client and we can't move forward.
        if (null == m_secureModifyToken) {
            s_log.error("The response from the server did not contain a necessary token");
            return false;
        }

        return true;
    }

    /**
     * Submit the event to the server.
     *
     * @param event the xml representation of the event
     * @return 0 on success, -1 on error
     */
    public int submitEvent(String event) {
        int rc = 0;                  // assume ok
        try {
            String posturl = m_bsmServer + "/rest/9.10/event_list";
            HttpPost httppost = new HttpPost(posturl);
            setRequestHeaders(httppost);
            httppost.setHeader(SECURE_MODIFY_TOKEN_HEADER, m_secureModifyToken);

            StringEntity stringentity = new StringEntity(event, "UTF-8");
            stringentity.setContentType("application/xml; charset=UTF-8");
            httppost.setEntity(stringentity);
            HttpResponse response = m_httpClient.execute(httppost);

            HttpEntity entity = response.getEntity();
            // Consuming the body releases the connection so the same client can send the next
            // request. Any HTTP status counts as success; only exceptions give -1.
            EntityUtils.consume(entity);
        } catch (ClientProtocolException e) {
            s_log.error("Error running the request to create an event");
            rc = -1;
        } catch (IOException e) {
            s_log.error("Error getting response from the server while creating an event");
            rc = -1;
        }

        return rc;
    }


    /**
     * Send a request for a rest url and return the contents of the response.
     *
     * @param strURL rest destination url
     * @return the contents of the response
     */
    public String getRestURL(String strURL) {
        // Returns null for any status other than 200 and on I/O errors. strURL is appended to the
        // base URL, so it must start with "/".
        String content = null;

        String getUrl = m_bsmServer + strURL;
        try {
            HttpGet httpGet = new HttpGet(getUrl);
            setRequestHeaders(httpGet);

            HttpResponse response = m_httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() == 200) {
                content = EntityUtils.toString(entity);
            }
            // Consumed on every status, not only 200, so the connection is always released.
            EntityUtils.consume(entity);
        } catch (ClientProtocolException e) {
            s_log.error("Error running the request to retrieve an event " + getUrl);
        } catch (IOException e) {
            s_log.error("Error getting response from the server " + getUrl);
        }

        return content;
    }

    /**
     * Send a request for an event to the BSM.
     *
     * @param eventId id of the requested event
     * @return the xml representation of the event
     */
    public String getEvent(String eventId) {
        String event = null;
        try {
            String getUrl = m_bsmServer + "/rest/9.10/event_list/" + eventId;

            HttpGet httpGet = new HttpGet(getUrl);
            setRequestHeaders(httpGet);

            HttpResponse response = m_httpClient.execute(httpGet);
            HttpEntity entity = response.getEntity();
            if (response.getStatusLine().getStatusCode() == 200) {
                event = EntityUtils.toString(entity);
            }
            EntityUtils.consume(entity);
        } catch (ClientProtocolException e) {
            s_log.error("Error running the request to retrieve an event");
        } catch (IOException e) {
            s_log.error("Error getting response from the server while retrieving an event");
        }

        return event;
    }

    /**
     * Launches the custom action for one event. Returns 0 for a 2xx status, the HTTP status code
     * otherwise, and -1 on I/O errors.
     */
    public int runAction(String eventId) {
        int rc = 0;                  // assume ok

        try {
            StringBuilder sb = new StringBuilder();
            sb.append(m_bsmServer);
            sb.append("/rest/eventoperation?operationType=actionLaunch&actionType=customAction&id=");
            sb.append(ACTION_ID);
            sb.append("&eventId=");
            sb.append(eventId);

            String postUrl = sb.toString();

            HttpPost httpPost = new HttpPost(postUrl);
            setRequestHeaders(httpPost);
            httpPost.setHeader(SECURE_MODIFY_TOKEN_HEADER, m_secureModifyToken);
            HttpResponse response = m_httpClient.execute(httpPost);

            HttpEntity entity = response.getEntity();
            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode < 200 || statusCode > 299) {
                rc = statusCode;
            }

            EntityUtils.consume(entity);
        } catch (ClientProtocolException e) {
            s_log.error("Error running the request to run a custom action on the server");
            rc = -1;
        } catch (IOException e) {
            s_log.error("Error getting response while running an action on the server");
            rc = -1;
        }

        return rc;
    }

    /**
     * Closes the client and its connections. The adapter cannot send requests afterwards.
     */
    public void destroy() throws IOException {
        m_httpClient.close();
    }

    private void setRequestHeaders(HttpRequest method) {
        method.addHeader("Accept", "text/plain, text/xml, application/xml");

        // build the Accept-Language header value
        method.addHeader("Accept-Language", System.getProperty("user.language", "en") + "-"
                                                    + System.getProperty("user.country", "US"));
    }

    /**
     * The secure modify token is passed in the HTTP response as a cookie.
     * Get that value.
     * @param client the HTTP client used for the request
     * @return the token, or null if it could not be obtained
     */
    private String getSecureModifyToken(CloseableHttpClient client) {
        // Stays -1 on I/O failure, so no token is returned.
        int rc = -1;
        String url = m_bsmServer + "/rest";
        // A fresh context lets the cookie store used by this request be read afterwards.
        HttpClientContext context = HttpClientContext.create();

        HttpGet getMethod = new HttpGet(url);
        setRequestHeaders(getMethod);

        try {
            HttpResponse response = client.execute(getMethod, context);
            rc = response.getStatusLine().getStatusCode();
            EntityUtils.consume(response.getEntity());

        } catch (IOException e) {
        }

        if (rc == 200) {
            CookieStore cookieStore = context.getCookieStore();
            if (cookieStore != null) {
                for (Cookie cookie : cookieStore.getCookies()) {
                    // The cookie name is matched case-insensitively, and the first match wins.
                    if (SECURE_MODIFY_TOKEN.equalsIgnoreCase(cookie.getName())) {
                        return cookie.getValue();
                    }
                }
            }
        }

        return null;
    }

    public String getBsmServer() {
        return m_bsmServer;
    }
}
