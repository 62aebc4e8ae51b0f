package at.asit.verifysignaturetool.verification.client.impl.PDFStrafRegBesch;

import asit.not.NotificationException;
import asit.not.config.storage.AuthorityStore;
import asit.not.config.storage.StoreConfiguration;
import asit.not.config.storage.StyleSheetStore;
import asit.not.config.storage.TemplateStore;

import at.gv.egiz.strafregister.not.store.config.AuthorityStoreImpl;
import at.gv.egiz.strafregister.not.store.config.StyleSheetStoreImpl;
import at.gv.egiz.strafregister.not.store.config.TemplateStoreImpl;
import at.gv.egiz.strafregister.not.store.config.Utils;

import java.io.File;

import org.apache.log4j.Logger;

/**
 * Creates the template, stylesheet and authority stores, each rooted in a subdirectory of
 * Utils.getBaseDirectory(). Templates and stylesheets share the "templates" directory, while
 * authorities use "authority". Every call rebuilds the path and returns a new store object, so
 * nothing is cached between calls. Only the stylesheet store also receives this configuration
 * object.
 */
public class StoreConfigurationImplementation implements StoreConfiguration {

	private final Logger log = Logger.getLogger(StoreConfigurationImplementation.class);

	public TemplateStore getTemplateStore() throws NotificationException {
		// The path is joined with File.separator, so a base of /srv/app gives /srv/app/templates
		// on Unix-like systems. A base that already ends in a separator yields a doubled one.
		String templateDirectory = Utils.getBaseDirectory() + File.separator
				+ "templates";

		log.debug("templateStore = " + templateDirectory);
		return new TemplateStoreImpl(templateDirectory);
	}

	public StyleSheetStore getStyleSheetStore() throws NotificationException {
		// This is the same directory as the template store, so stylesheets must live alongside the
		// templates.
		String styleSheetDirectory = Utils.getBaseDirectory() + File.separator
				+ "templates";

		log.debug("styleSheetStore = " + styleSheetDirectory);
		// Unlike the other two stores, this one is also handed this configuration instance.
		return new StyleSheetStoreImpl(styleSheetDirectory, this);
	}

	public AuthorityStore getAuthorityStore() throws NotificationException {
		String authorityDirectory = Utils.getBaseDirectory() + File.separator
				+ "authority";

		log.debug("authorityStore = " + authorityDirectory);
		return new AuthorityStoreImpl(authorityDirectory);
	}
}
