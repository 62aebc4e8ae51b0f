// Stand-in for the notification library's asit.not.person.Adressat: the addressee (b:Adressat) of a
// notification, as the asit library's Adressat writes it.
package asit.not.person;

public class Adressat extends asit.moa.client.deliver.address.Adressat {
}
