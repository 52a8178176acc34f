/* Stand-in for the station framework (not here): written from how the openAdr module calls it. */
package javax.baja.sys;

/** A complex value without a handle or a lifecycle of its own. */
public abstract class BStruct extends BComplex {
}
