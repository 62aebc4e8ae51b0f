package at.asit.verifysignaturetool.verification.client.impl.PDFStrafRegBesch;

import java.lang.reflect.Proxy;
import java.util.Hashtable;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;

/**
 * A request that holds nothing but the parameters of the table, with which the
 * template of a criminal record certificate is filled: getParameter gives
 * them, every other method is unsupported.
 */
public class DummyHttpServletRequest extends HttpServletRequestWrapper {

	private final Hashtable<String, Object> parameters;

	public DummyHttpServletRequest(Hashtable<String, Object> parameters) {
		super((HttpServletRequest) Proxy.newProxyInstance(DummyHttpServletRequest.class.getClassLoader(),
				new Class<?>[] { HttpServletRequest.class }, (proxy, method, args) -> {
					throw new UnsupportedOperationException(method.getName());
				}));
		this.parameters = parameters;
	}

	@Override
	public String getParameter(String name) {
		Object value = parameters.get(name);
		return value == null ? null : value.toString();
	}
}
