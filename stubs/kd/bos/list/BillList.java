/* Stand-in for the host form platform (not the real platform): in-memory, only what the plug-ins call. */
package kd.bos.list;

import java.util.ArrayList;
import java.util.List;
import java.util.function.Consumer;
import java.util.stream.Collectors;

import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.form.control.Control;
import kd.bos.form.events.BeforeCreateListColumnsArgs;
import kd.bos.form.events.SetFilterEvent;
import kd.bos.list.events.CreateListColumnsListener;
import kd.bos.orm.query.QFilter;

/** A list of bills of another entity shown on the form: its columns and its filters. */
public class BillList extends Control {

    private final DataEntityType listEntity;
    private final List<CreateListColumnsListener> columnListeners = new ArrayList<>();
    private final List<Consumer<SetFilterEvent>> filterListeners = new ArrayList<>();
    private List<QFilter> filters = new ArrayList<>();

    public BillList(String key, DataEntityType listEntity) {
        super(key);
        this.listEntity = listEntity;
    }

    public void addCreateListColumnsListener(CreateListColumnsListener listener) {
        columnListeners.add(listener);
    }

    public void addSetFilterListener(Consumer<SetFilterEvent> listener) {
        filterListeners.add(listener);
    }

    /** The columns of the list entity's fields, less those the listeners remove. */
    public List<String> createColumns() {
        List<IListColumn> columns = listEntity.getProperties().keySet().stream()
                .map(key -> (IListColumn) () -> key).collect(Collectors.toList());
        BeforeCreateListColumnsArgs args = new BeforeCreateListColumnsArgs(columns);
        columnListeners.forEach(l -> l.createListColumns(args));
        return columns.stream().map(IListColumn::getListFieldKey).collect(Collectors.toList());
    }

    public void refreshData() {
        List<QFilter> collected = new ArrayList<>();
        SetFilterEvent event = new SetFilterEvent(collected);
        filterListeners.forEach(l -> l.accept(event));
        filters = collected;
    }

    /** The filters of the last refresh. */
    public List<QFilter> getFilters() {
        return filters;
    }
}
