/*
 * Reads one parameter for an application and organization from tmc_appparam, and returns null when
 * no row matches both filters.
 */
package kd.tmc.fbp.common.helper;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.orm.query.QFilter;
import kd.bos.servicehelper.QueryServiceHelper;

/**
 * 应用参数：按应用与组织读取参数表 tmc_appparam 中的参数值
 */
public class TmcParameterHelper {

    public static String getAppStringParameter(String appId, Long orgId, String key) {
        QFilter app = new QFilter("app", "=", appId);
        QFilter org = new QFilter("org", "=", orgId);
        // The key is also the only selected field, so it must name a column of tmc_appparam.
        DynamicObject param = QueryServiceHelper.queryOne("tmc_appparam", key, new QFilter[] {app, org});
        return param == null ? null : param.getString(key);
    }
}
