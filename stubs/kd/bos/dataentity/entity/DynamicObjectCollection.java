/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.dataentity.entity;

import java.util.ArrayList;

public class DynamicObjectCollection extends ArrayList<DynamicObject> {
}
