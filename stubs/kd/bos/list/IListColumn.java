/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.list;

public interface IListColumn {

    String getListFieldKey();
}
