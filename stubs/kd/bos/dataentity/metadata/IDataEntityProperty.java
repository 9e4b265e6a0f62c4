/* Stand-in of the host platform: a property (field) of an entity. */
package kd.bos.dataentity.metadata;

public interface IDataEntityProperty {
	String getName();
}
