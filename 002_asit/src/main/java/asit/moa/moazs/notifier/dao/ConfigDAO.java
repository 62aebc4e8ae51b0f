/*
 * Data access for Config records, naming Config as the reference class.
 */
package asit.moa.moazs.notifier.dao;

import asit.moa.moazs.notifier.Config;

/**
 * DAO of Config.
 */
public class ConfigDAO extends _RootDAO {

	public Class getReferenceClass() {
		return Config.class;
	}
}
