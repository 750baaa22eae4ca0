/*
 * Copies mftentryseq from the first source row of each converted bill into the target's
 * manufactureorderid. The source query is widened to include that field, and after conversion its
 * value is read through the field property map for every target bill of the main entity type. Only
 * the first ConvertSource row counts when several source rows produced one bill.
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

public class TechnicsToOMTechinsConvertPlugin extends AbstractConvertPlugIn {


	
    /**
     *该方法在构造查询参数，组成最终的sqlbuilder之前被触发，从而允许插件修改这些参数
     * 
     * @param e 事件参数
     */
    @Override
    public void afterBuildQueryParemeter(AfterBuildQueryParemeterEventArgs e) {
    	//增加需要查询的源单字段
        e.addSrcField("id");
        // mftentryseq is requested so afterConvert can read it from each source row.
        e.addSrcField("mftentryseq");
    }
    
    
    @Override
	public void afterConvert(AfterConvertEventArgs e) {
		super.afterConvert(e);
		// 获取目标分录字段的属性映射表
        Map<String, DynamicProperty> fldProperties = e.getFldProperties();
        
        //获取源单mftentryseq字段的属性
        DynamicProperty mftentryseqProperty = fldProperties.get("mftentryseq");
        
		String tgtMainType = getTgtMainType().toString();
		//目标单集合
        ExtendedDataEntity[] billDataEntitys = e.getTargetExtDataEntitySet().FindByEntityKey(tgtMainType);
        for (ExtendedDataEntity extendedDataEntity : billDataEntitys) {
        	List<DynamicObject> srcRows = (List<DynamicObject>)extendedDataEntity.getValue("ConvertSource");
            // The cast below needs the source value to be a Long or null; any other type throws
            // ClassCastException.
            DynamicObject srcEntry = srcRows.get(0);
            //获取源单mftentryseq字段值
			Long mftentryseq =  (Long)mftentryseqProperty.getValue(srcEntry);
			//目标单,将该值赋给manufactureorderid
			DynamicObject technicsBill = extendedDataEntity.getDataEntity();
			
			// A null source value leaves manufactureorderid set to null.
			technicsBill.set("manufactureorderid", mftentryseq);

		}
	}

    
}
