/*
 * Stand-in for the host form platform (not the real platform): the start. It reads the form
 * metadata (forms.txt) and the sample data (start/sample-data.txt), opens a bill on a form with
 * its registered plug-in, runs the form's life cycle and applies typed user actions.
 */
package start;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.math.BigDecimal;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import kd.bos.bill.AbstractBillPlugIn;
import kd.bos.bill.OperationStatus;
import kd.bos.context.RequestContext;
import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.entity.DynamicObjectCollection;
import kd.bos.dataentity.metadata.DataEntityType;
import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.datamodel.DataModel;
import kd.bos.exception.KDBizException;
import kd.bos.form.FormShowParameter;
import kd.bos.form.FormView;
import kd.bos.form.control.Control;
import kd.bos.form.events.AfterDoOperationEventArgs;
import kd.bos.form.events.BeforeDoOperationEventArgs;
import kd.bos.form.events.BeforeFieldPostBackEvent;
import kd.bos.form.field.BasedataEdit;
import kd.bos.form.field.ComboEdit;
import kd.bos.form.field.DateEdit;
import kd.bos.form.operate.AbstractOperate;
import kd.bos.list.BillList;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * One open form. Actions on standard input, one a line:
 * open FORMID BILLID [copy] | set FIELD VALUE | do OPERATION | f7 FIELD | list | show
 */
public class FormHost {

    private static final Map<String, DataEntityType> ENTITIES = new HashMap<>();
    /** form id: entity, plug-in class, list control key, list entity, then the panel keys */
    private static final Map<String, List<String>> FORMS = new HashMap<>();

    static {
        List<String> form = null;
        DataEntityType entity = null;
        for (String[] w : lines("/forms.txt")) {
            if ("entity".equals(w[0])) {
                entity = new DataEntityType(w[1]);
                if (w.length > 3) {
                    entity.getProperties().putAll(ENTITIES.get(w[3]).getProperties());
                }
                ENTITIES.put(w[1], entity);
            } else if ("form".equals(w[0])) {
                form = new ArrayList<>(Arrays.asList(w[2], w[3], null, null));
                FORMS.put(w[1], form);
            } else if ("list".equals(w[0])) {
                form.set(2, w[1]);
                form.set(3, w[2]);
            } else if ("panels".equals(w[0])) {
                form.addAll(Arrays.asList(w).subList(1, w.length));
            } else {
                entity.getProperties().put(w[0], new DataEntityType.Field(w[0], w[1], w.length > 2 ? w[2] : w[0]));
            }
        }
        // 样例数据：<实体> <id> 字段=值 ...；值为 yyyy-MM-dd 日期、整数、小数、true/false、实体#id 引用，以 | 分隔为多值
        for (String[] w : lines("/start/sample-data.txt")) {
            DynamicObject row = new DynamicObject(null);
            row.set("id", Long.valueOf(w[1]));
            for (String pair : Arrays.asList(w).subList(2, w.length)) {
                row.set(pair.substring(0, pair.indexOf('=')), value(pair.substring(pair.indexOf('=') + 1)));
            }
            QueryServiceHelper.save(w[0], row);
        }
    }

    private final AbstractBillPlugIn plugin;
    private final FormView view;

    private FormHost(String formId, long billId, boolean copy) throws ReflectiveOperationException {
        List<String> form = FORMS.get(formId);
        DataEntityType type = ENTITIES.get(form.get(0));
        DataModel model = new DataModel(type);
        FormShowParameter parameter = new FormShowParameter();
        parameter.setFormId(formId);
        parameter.setStatus(copy ? OperationStatus.ADDNEW : OperationStatus.EDIT);
        view = new FormView(parameter, form.get(0), model);
        for (IDataEntityProperty p : type.getProperties().values()) {
            String kind = ((DataEntityType.Field) p).getType();
            view.getControls().put(p.getName(), "date".equals(kind) ? new DateEdit(p.getName())
                    : "combo".equals(kind) ? new ComboEdit(p.getName())
                    : "basedata".equals(kind) ? new BasedataEdit(p) : new Control(p.getName()));
        }
        form.subList(4, form.size()).forEach(key -> view.getControls().put(key, new Control(key)));
        if (form.get(2) != null) {
            view.getControls().put(form.get(2), new BillList(form.get(2), ENTITIES.get(form.get(3))));
        }

        DynamicObject bill = QueryServiceHelper.loadSingle(form.get(0), billId);
        model.beginInit();
        bill.getValues().forEach((key, value) -> {
            if (type.getField(key) != null) {
                model.setValue(key, value);
            }
        });
        model.endInit();
        if (!copy) {
            model.getDataEntity().set("id", bill.getPkValue());
        }
        model.setDataChanged(false);

        plugin = (AbstractBillPlugIn) Class.forName(form.get(1)).newInstance();
        plugin.setView(view);
        model.setListener(plugin::propertyChanged);
        RequestContext.begin();
        EventObject e = new EventObject(view);
        // Only initialize, registerListener, afterCopyData on a copy, and afterBindData are raised
        // in this stub; the platform's open sequence also raises other events, such as
        // beforeBindData, which plug-ins never receive here.
        plugin.initialize();
        plugin.registerListener(e);
        if (copy) {
            plugin.afterCopyData(e);
        }
        plugin.afterBindData(e);
    }

    public static FormHost open(String formId, long billId, boolean copy) {
        try {
            return new FormHost(formId, billId, copy);
        } catch (ReflectiveOperationException ex) {
            throw new IllegalStateException(ex);
        }
    }

    public FormView getView() {
        return view;
    }

    /** Enters a typed value: post-back, then, unless refused, the value is set and its change event runs. */
    public boolean post(String key, String text) {
        RequestContext.begin();
        BeforeFieldPostBackEvent e = new BeforeFieldPostBackEvent(view.getControl(key), text);
        plugin.beforeFieldPostBack(e);
        if (e.isCancel()) {
            return false;
        }
        Object oldValue = view.getModel().getValue(key);
        try {
            view.getModel().setValue(key, text);
        } catch (KDBizException ex) {
            // 请求失败，本次录入不生效
            view.getModel().beginInit();
            view.getModel().setValue(key, oldValue);
            view.getModel().endInit();
            view.showErrorNotification(ex.getMessage());
            return false;
        }
        return true;
    }

    /** Runs an operation; false when the plug-in cancels it. */
    public boolean operate(String key) {
        RequestContext.begin();
        BeforeDoOperationEventArgs args = new BeforeDoOperationEventArgs(new AbstractOperate(key));
        plugin.beforeDoOperation(args);
        if (args.isCancel()) {
            return false;
        }
        try {
            // No operation service runs in this stub, and the result always reports success; the
            // platform first executes the operation, such as a save, and can pass a failed result
            // to afterDoOperation.
            plugin.afterDoOperation(new AfterDoOperationEventArgs(key, true));
        } catch (KDBizException ex) {
            view.showErrorNotification(ex.getMessage());
            return false;
        }
        return true;
    }

    /** Opens the picker of a basedata field and gives its filter. */
    public QFilter f7(String key) {
        RequestContext.begin();
        // Unlike the platform, which opens the list form for the picked field, this stub only
        // gathers the filter the listeners set and returns it.
        return ((BasedataEdit) view.getControl(key)).openPicker().getListFilterParameter().getFilter();
    }

    public String show() {
        StringBuilder text = new StringBuilder();
        view.getModel().getDataEntity().getValues().forEach((key, v) -> text.append(key).append(" = ").append(format(v)).append('\n'));
        Collection<Control> controls = view.getControls().values();
        text.append("hidden: ").append(controls.stream().map(Control::getKey).filter(k -> !view.isVisible(k)).collect(Collectors.joining(" "))).append('\n');
        text.append("disabled: ").append(controls.stream().map(Control::getKey).filter(k -> !view.isEnable(k)).collect(Collectors.joining(" "))).append('\n');
        for (Control c : controls) {
            if (c instanceof DateEdit && (((DateEdit) c).getMinDate() != null || ((DateEdit) c).getMaxDate() != null)) {
                text.append(c.getKey()).append(": min ").append(format(((DateEdit) c).getMinDate())).append(", max ").append(format(((DateEdit) c).getMaxDate())).append('\n');
            } else if (c instanceof ComboEdit && !((ComboEdit) c).getComboItems().isEmpty()) {
                text.append(c.getKey()).append(" items: ").append(((ComboEdit) c).getComboItems()).append('\n');
            }
        }
        return text.toString();
    }

    private static String format(Object v) {
        if (v instanceof Date) {
            return new SimpleDateFormat("yyyy-MM-dd").format((Date) v);
        }
        if (v instanceof BigDecimal) {
            return ((BigDecimal) v).stripTrailingZeros().toPlainString();
        }
        if (v instanceof Collection) {
            return ((Collection<?>) v).stream().map(FormHost::format).collect(Collectors.joining(", ", "[", "]"));
        }
        return String.valueOf(v);
    }

    private static Object value(String text) {
        if (text.contains("|")) {
            List<Object> items = Arrays.stream(text.split("\\|")).map(FormHost::value).collect(Collectors.toList());
            if (items.stream().allMatch(i -> i instanceof DynamicObject)) {
                DynamicObjectCollection rows = new DynamicObjectCollection();
                items.forEach(i -> rows.add((DynamicObject) i));
                return rows;
            }
            return items;
        }
        if (text.matches("\\d{4}-\\d{2}-\\d{2}")) {
            return DataEntityType.parseDate(text);
        }
        if (text.matches("-?\\d+")) {
            return Long.valueOf(text);
        }
        if (text.matches("-?\\d+\\.\\d+")) {
            return new BigDecimal(text);
        }
        if ("true".equals(text) || "false".equals(text)) {
            return Boolean.valueOf(text);
        }
        int at = text.indexOf('#');
        return at > 0 ? QueryServiceHelper.loadSingle(text.substring(0, at), Long.valueOf(text.substring(at + 1))) : text;
    }

    private static List<String[]> lines(String resource) {
        List<String[]> lines = new ArrayList<>();
        try (BufferedReader in = new BufferedReader(new InputStreamReader(FormHost.class.getResourceAsStream(resource), StandardCharsets.UTF_8))) {
            for (String line = in.readLine(); line != null; line = in.readLine()) {
                if (!line.trim().isEmpty() && !line.startsWith("#")) {
                    lines.add(line.trim().split("\\s+"));
                }
            }
        } catch (IOException ex) {
            throw new IllegalStateException(resource, ex);
        }
        return lines;
    }

    public static void main(String[] args) throws IOException {
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8));
        FormHost host = null;
        for (String line = in.readLine(); line != null; line = in.readLine()) {
            String[] w = line.trim().split("\\s+", 3);
            if (w[0].isEmpty() || w[0].startsWith("#")) {
                continue;
            }
            System.out.println("> " + line.trim());
            try {
                boolean done = true;
                if ("open".equals(w[0])) {
                    host = open(w[1], Long.parseLong(w[2].split(" ")[0]), w[2].endsWith("copy"));
                } else if ("set".equals(w[0])) {
                    done = host.post(w[1], w.length > 2 ? w[2] : "");
                } else if ("do".equals(w[0])) {
                    done = host.operate(w[1]);
                } else if ("f7".equals(w[0])) {
                    System.out.println("filter: " + host.f7(w[1]));
                } else if ("list".equals(w[0])) {
                    BillList list = host.view.getControl("historybilllist");
                    System.out.println("columns: " + String.join(" ", list.createColumns()));
                    System.out.println("filter: " + list.getFilters());
                } else if ("show".equals(w[0])) {
                    System.out.print(host.show());
                } else {
                    System.out.println("actions: open FORMID BILLID [copy] | set FIELD VALUE | do OPERATION | f7 FIELD | list | show");
                }
                if (!done) {
                    System.out.println("refused: " + line.trim());
                }
            } catch (RuntimeException ex) {
                System.out.println("error: " + ex);
            }
            if (host != null) {
                host.view.takeNotifications().forEach(System.out::println);
            }
        }
    }
}
