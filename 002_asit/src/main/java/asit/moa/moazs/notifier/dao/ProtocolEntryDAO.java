package asit.moa.moazs.notifier.dao;

import asit.moa.moazs.notifier.BaseProtocolEntryDAO;

/**
 * DAO of ProtocolEntry; its members stand in BaseProtocolEntryDAO.
 */
public class ProtocolEntryDAO extends BaseProtocolEntryDAO {
}
