package asit.moa.client.verify;

/**
 * A namespace prefix with its URI, declared for the signature location XPath.
 */
class Namespace {

	String prefix_;
	String uri_;

	Namespace(String prefix, String uri) {
		prefix_ = prefix;
		uri_ = uri;
	}
}
