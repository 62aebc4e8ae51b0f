package asit.framework.servlet.content;

/**
 * Base of the beans that carry the result of a signature verification to a
 * result page (see SimpleVerifyResultFactory).
 */
public abstract class VerifyResult {
}
