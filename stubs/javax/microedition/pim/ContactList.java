// Stand-in for JSR-75's ContactList (the phone's address book).
package javax.microedition.pim;

public interface ContactList extends PIMList {
}
