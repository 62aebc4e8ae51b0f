// Stand-in for the notification library's asit.not.config.storage.AuthorityStore: the authorities that issue
// notifications. The verification of criminal-record certificates asks it nothing.
package asit.not.config.storage;

public interface AuthorityStore {
}
