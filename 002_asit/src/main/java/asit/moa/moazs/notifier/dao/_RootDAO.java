package asit.moa.moazs.notifier.dao;

import asit.moa.moazs.notifier._BaseRootDAO;

/**
 * The root of the DAOs of the notifier's mapped classes.
 */
public abstract class _RootDAO extends _BaseRootDAO {
}
