/*
 * Starts Nucleus with a layer that configures the RPC router from a small SOAP server file and
 * puts a HeadPipelineServlet in front of it, then posts a marshalled SOAP call through that
 * pipeline head. The container's request and response are dynamic proxies: the request serves the
 * POST body, an XML content type and a session kept in a shared map, and the response gathers
 * whatever the router writes. The test deploys a descriptor that maps urn:greeter to the Greeter
 * component, calls hello with "world", parses the reply envelope and expects "hello world" with no
 * fault.
 */
package atg.server.soap;

import static org.junit.Assert.*;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.StringReader;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.servlet.Servlet;
import javax.servlet.ServletInputStream;
import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.apache.soap.Constants;
import org.apache.soap.Envelope;
import org.apache.soap.encoding.SOAPMappingRegistry;
import org.apache.soap.rpc.Call;
import org.apache.soap.rpc.Parameter;
import org.apache.soap.rpc.Response;
import org.apache.soap.rpc.SOAPContext;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.xml.sax.InputSource;

import atg.nucleus.Nucleus;

/**
 * A SOAP call, posted to the request pipeline in front of the RPC router,
 * reaches a Nucleus component through NucleusProvider.
 */
public class DynamoRPCRouterServletTest
{
  /** The component called */
  public static class Greeter {
    /**
     * Exposed as the SOAP method hello of urn:greeter through the deployment descriptor that the
     * test builds.
     */
    public String hello(String pName) { return "hello " + pName; }
  }

  Nucleus mNucleus;

  @Before
  public void start() throws Exception {
    System.setProperty(Nucleus.LICENSE_READ_PROPERTY, "true");
    // requests come from a servlet container, with its sessions
    atg.servlet.ServletUtil.setIsDynamoAppserver(false);
    File layer = Files.createTempDirectory("soap").toFile();
    new File(layer, "atg/dynamo/server").mkdirs();
    new File(layer, "test").mkdirs();
    // The SOAP server file names NucleusConfigManager as its config manager, and the router's
    // configFile property points at this file.
    File soapConfig = new File(layer, "soap.xml");
    Files.write(soapConfig.toPath(),
      "<soapServer><configManager value=\"atg.server.soap.NucleusConfigManager\"/></soapServer>".getBytes());
    // Backslashes become slashes because a properties file reads a backslash as an escape, which
    // would garble a Windows path.
    Files.write(new File(layer, "atg/dynamo/server/RPCRouter.properties").toPath(),
                ("configFile=" + soapConfig.getPath().replace('\\', '/') + "\n").getBytes());
    // the request pipeline's head, passing the requests to the router
    Files.write(new File(layer, "test/SoapHandler.properties").toPath(),
                ("$class=atg.servlet.pipeline.HeadPipelineServlet\nnextServlet=/atg/dynamo/server/RPCRouter\n" +
                 "genericSessionManager=/atg/dynamo/servlet/sessiontracking/GenericSessionManager\n" +
                 "mimeTyper=/atg/dynamo/servlet/pipeline/MimeTyper\n" +
                 "requestScopeManager=/atg/dynamo/servlet/pipeline/RequestScopeManager\n").getBytes());
    Files.write(new File(layer, "test/Greeter.properties").toPath(),
                "$class=atg.server.soap.DynamoRPCRouterServletTest$Greeter\n".getBytes());
    mNucleus = Nucleus.startNucleus(new String[] {
      "src/main/config" + File.pathSeparator + layer.getPath(), "-initialService", "/test/SoapHandler" });
  }

  @After
  public void stop() throws Exception {
    mNucleus.stopService();
    // Sets the app-server flag back to true once the test is done.
    atg.servlet.ServletUtil.setIsDynamoAppserver(true);
  }

  /** What a fake returns when it has nothing to say */
  static Object none(Class pType) {
    // A proxy method with a primitive return type cannot return null, so boolean gets false, int
    // and long get -1, and every other type gets null.
    return pType == boolean.class ? Boolean.FALSE : pType == int.class ? (Object) Integer.valueOf(-1)
      : pType == long.class ? (Object) Long.valueOf(-1) : null;
  }

  /** A container's request: a POST of pBody, with a session */
  static HttpServletRequest request(final byte[] pBody) {
    final ByteArrayInputStream in = new ByteArrayInputStream(pBody);
    // One map backs both request and session attributes; session keys carry a "session:" prefix so
    // the two never collide.
    final Map attributes = new HashMap();
    final HttpSession session = (HttpSession) Proxy.newProxyInstance(
      HttpSession.class.getClassLoader(), new Class[] { HttpSession.class },
      (p, m, a) -> {
        switch (m.getName()) {
          case "getId": return "s1";
          case "isNew": return Boolean.FALSE;
          case "getCreationTime": case "getLastAccessedTime": return Long.valueOf(0);
          case "getMaxInactiveInterval": return Integer.valueOf(0);
          // Session attributes are read and written in the shared map under the prefixed key, so
          // values the pipeline stores last for the whole request.
          case "getAttribute": return attributes.get("session:" + a[0]);
          case "setAttribute": attributes.put("session:" + a[0], a[1]); return null;
          default: return null;
        }
      });
    InvocationHandler h = (p, m, a) -> {
      switch (m.getName()) {
        case "getMethod": return "POST";
        // getContentType has no arguments and gets the XML type, and so does
        // getHeader("Content-Type"); getHeader with any other name, such as "Accept", gets null.
        case "getContentType": case "getHeader":
          return (a != null && a.length == 1 && !"Content-Type".equalsIgnoreCase((String) a[0])) ? null
            : "text/xml; charset=utf-8";
        case "getContentLength": return Integer.valueOf(pBody.length);
        // Each call wraps the same underlying stream, so the body is read only once no matter how
        // many wrappers ask for it.
        case "getInputStream": return new ServletInputStream() {
          public int read() { return in.read(); }
        };
        case "getSession": return session;
        case "getAttribute": return attributes.get(a[0]);
        case "setAttribute": attributes.put(a[0], a[1]); return null;
        case "getHeaderNames": case "getAttributeNames": case "getParameterNames": case "getHeaders":
          // These return empty enumerations rather than null, so code that walks headers,
          // attributes or parameters simply finds nothing.
          return java.util.Collections.enumeration(java.util.Collections.emptyList());
        default: return none(m.getReturnType());
      }
    };
    return (HttpServletRequest) Proxy.newProxyInstance(HttpServletRequest.class.getClassLoader(),
                                                        new Class[] { HttpServletRequest.class }, h);
  }

  /** A container's response, keeping the body in pOut */
  static HttpServletResponse response(final ByteArrayOutputStream pOut) {
    final ServletOutputStream out = new ServletOutputStream() {
      public void write(int b) { pOut.write(b); }
    };
    InvocationHandler h = (p, m, a) -> {
      switch (m.getName()) {
        case "getOutputStream": return out;
        // Each writer encodes UTF-8 onto the same stream that getOutputStream returns, so both
        // text and bytes end up in pOut.
        case "getWriter": return new java.io.PrintWriter(new java.io.OutputStreamWriter(out, "UTF-8"), true);
        case "getCharacterEncoding": return "UTF-8";
        default: return none(m.getReturnType());
      }
    };
    return (HttpServletResponse) Proxy.newProxyInstance(HttpServletResponse.class.getClassLoader(),
                                                         new Class[] { HttpServletResponse.class }, h);
  }

  @Test
  public void soapCallReachesAComponent() throws Exception {
    DynamoRPCRouterServlet router = (DynamoRPCRouterServlet) mNucleus.resolveName("/atg/dynamo/server/RPCRouter");
    // init is called with the router's own ServletConfig before its service manager is used.
    router.init(router.getServletConfig());
    DynamoDeploymentDescriptor dd = new DynamoDeploymentDescriptor();
    dd.setID("urn:greeter");
    dd.setMethods(new String[] { "hello" });
    dd.setNucleusComponentPath("/test/Greeter");
    // Deploying maps the urn:greeter target, limited to the hello method, to the /test/Greeter
    // Nucleus component.
    router.getServiceManager().deploy(dd);

    Call call = new Call();
    call.setTargetObjectURI("urn:greeter");
    call.setMethodName("hello");
    call.setEncodingStyleURI(Constants.NS_URI_SOAP_ENC);
    Vector params = new Vector();
    params.addElement(new Parameter("name", String.class, "world", null));
    call.setParams(params);
    StringWriter body = new StringWriter();
    SOAPMappingRegistry smr = new SOAPMappingRegistry();
    // The envelope is marshalled with SOAP encoding into a string, which becomes the request body
    // in UTF-8.
    call.buildEnvelope().marshall(body, smr, new SOAPContext());

    ByteArrayOutputStream out = new ByteArrayOutputStream();
    Servlet head = (Servlet) mNucleus.resolveName("/test/SoapHandler");
    head.service(request(body.toString().getBytes("UTF-8")), response(out));

    String xml = out.toString("UTF-8");
    DocumentBuilderFactory f = DocumentBuilderFactory.newInstance();
    // Namespace awareness is needed so that the envelope's SOAP elements can be matched by
    // namespace when unmarshalled.
    f.setNamespaceAware(true);
    Envelope env = Envelope.unmarshall(
      f.newDocumentBuilder().parse(new InputSource(new StringReader(xml))).getDocumentElement());
    Response response = Response.extractFromEnvelope(env, smr, new SOAPContext());
    // The raw reply XML is the failure message, so a fault shows its text.
    assertFalse(xml, response.generatedFault());
    assertEquals("hello world", response.getReturnValue().getValue());
  }
}
