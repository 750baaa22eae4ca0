/*
 * Copies a value from the first source row of each converted bill onto the target header. The
 * source query is widened to include orderentryid, and after conversion that field's value is read
 * from the first ConvertSource row and written to the target's forderid. Only the first source row
 * counts when several were merged into one bill.
 */
package kd.mmc.om.opplugin.botp;

import java.util.List;
import java.util.Map;

import kd.bos.dataentity.entity.DynamicObject;
import kd.bos.dataentity.metadata.dynamicobject.DynamicProperty;
import kd.bos.entity.ExtendedDataEntity;
import kd.bos.entity.botp.plugin.AbstractConvertPlugIn;
import kd.bos.entity.botp.plugin.args.AfterBuildQueryParemeterEventArgs;
import kd.bos.entity.botp.plugin.args.AfterConvertEventArgs;

public class StockToOmStockConvertPlugin extends AbstractConvertPlugIn {


	
    /**
     *该方法在构造查询参数，组成最终的sqlbuilder之前被触发，从而允许插件修改这些参数
     * 
     * @param e 事件参数
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
    	
    	//增加需要查询的源单字段
        e.addSrcField("id");
        // orderentryid is requested so afterConvert can read it from each source row through the
        // field property map.
        e.addSrcField("orderentryid");
    }
    
    @Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		// 获取目标分录字段的属性映射表
        Map<String, DynamicProperty> fldProperties = e.getFldProperties();
        
        //获取源单的订单分录id的属性
        DynamicProperty srcorderentryidProperty = fldProperties.get("orderentryid");
        
		String tgtMainType = getTgtMainType().toString();
		//目标单集合
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(tgtMainType);
        // Runs once per target bill of the main entity type, not per entry.
        for (ExtendedDataEntity extendedDataEntity : billDataEntitys) {
        	List<DynamicObject> srcRows = (List<DynamicObject>)extendedDataEntity.getValue("ConvertSource");
            DynamicObject srcEntry = srcRows.get(0);
            //获取源单订单分录id
			Object srcorderentryid = srcorderentryidProperty.getValue(srcEntry);
			//目标单,将源单的订单分录id赋值
			DynamicObject stockbill = extendedDataEntity.getDataEntity();
			
			// The value is stored as read, including null when the source row has none.
			stockbill.set("forderid", srcorderentryid);

		}
	}

    
}
