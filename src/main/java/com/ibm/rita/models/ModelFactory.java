/*
 * Creates model objects, choosing between the standard and modified implementations of
 * ConsumerLimit, Record, Service and Install according to Config.structure. The choice is
 * recomputed by verify on each of those calls, so a change to Config.structure takes effect on the
 * next call instead of being fixed when the factory is built. The other models always come from
 * the standard package.
 */
package com.ibm.rita.models;

import com.ibm.rita.data.Config;
import com.ibm.rita.models.standard.CDRElement;
import com.ibm.rita.models.standard.Consumer;
import com.ibm.rita.models.standard.ConsumerLimit;
import com.ibm.rita.models.standard.DepreciatedLog;
import com.ibm.rita.models.standard.Formula;
import com.ibm.rita.models.standard.Group;
import com.ibm.rita.models.standard.GroupLimit;
import com.ibm.rita.models.standard.Install;
import com.ibm.rita.models.standard.Record;
import com.ibm.rita.models.standard.Service;
import com.ibm.rita.models.standard.Vendor;

import java.util.Vector;

import org.w3c.dom.Node;

public class ModelFactory {
	/**
	 * 1 selects the modified models when Config.structure is "modified"; 0 is used for any other
	 * value, null included.
	 */
	private int structure;
	
	public ModelFactory() {
		if("modified".equals(Config.structure)) {
			structure = 1;
		} else {
			structure = 0;
		}
	}
	
	/**
	 * Calling equals on the literal keeps a null Config.structure from throwing and treats it as
	 * standard.
	 */
	public void verify() {
		if("modified".equals(Config.structure)) {
			structure = 1;
		} else {
			structure = 0;
		}
	}
	
	public CDRElement getCDRElementModel(String element) {
		return new CDRElement(element);
	}
	
	public Consumer getConsumerModel(String name, String email, String vpk, int groupid, String cid, String sid) {
		return new Consumer(name,email,vpk,groupid,cid,sid);
	}
	
	public ConsumerLimit getConsumerLimitModel(String cid, String sid) {
		verify();
		if(structure == 1) {
			// The modified ConsumerLimit extends the standard one, so either fits the declared
			// return type.
			return new com.ibm.rita.models.modified.ConsumerLimit(cid,sid);
		} else {
			return new ConsumerLimit(cid, sid);
		}
	}
	
	public DepreciatedLog getDepreciatedLogModel(long timestamp, String vpk, String api) {
		return new DepreciatedLog(timestamp,vpk,api);
	}
	
	public Formula getFormulaModel(int fid, String form, String name, String sid) {
		return new Formula(fid,form,name,sid);
	}
	
	public Formula getFormulaModel(Node f, String sid, String name) {
		return new Formula(f,sid,name);
	}
	
	public Formula getFormulaModel(int fid) {
		return new Formula(fid);
	}
	
	public Group getGroupModel(String name, String desc, String vpk, int gid) {
		return new Group(name,desc,vpk,gid);
	}
	
	public Group getGroupModel(String name, String desc, String vpk) {
		return new Group(name,desc,vpk);
	}
	
	public Group getGroupModel(int gid) {
		return new Group(gid);
	}
	
	public GroupLimit getGroupLimitModel(int gid, String sid) {
		return new GroupLimit(gid,sid);
	}
	
	public Record getRecordModel(String sid, String[] data, String consumerid) {
		verify();
		if(structure == 1) {
			return new com.ibm.rita.models.modified.Record(sid,data,consumerid);
		} else {
			// The standard Record gets true as its fourth argument, while the modified Record
			// passes false to the same constructor and then writes its rows itself in publish.
			return new Record(sid,data,consumerid,true);
		}
	}

	public Service getServiceModel(String name, String vid, String sid, Vector<CDRElement> elements, String desc, boolean publish) {
		verify();
		if(structure == 1) {
			return new com.ibm.rita.models.modified.Service(name,vid,sid,elements,desc,publish);
		} else {
			return new Service(name,vid,sid,elements,desc,publish);
		}
	}
	
	public Service getServiceModel(String sid) {
		verify();
		if(structure == 1) {
			return new com.ibm.rita.models.modified.Service(sid);
		} else {
			return new Service(sid);
		}
	}
	
	public Service getServiceModel() {
		verify();
		if(structure == 1) {
			return new com.ibm.rita.models.modified.Service();
		} else {
			return new Service();
		}
	}
	
	public Vendor getVendorModel(String name) {
		return new Vendor(name);
	}
	
	public Vendor getVendorModel(Object vpk) {
		return new Vendor(vpk);
	}
	
	public Install getInstallModel() {
		verify();
		if(structure == 1) {
			return new com.ibm.rita.models.modified.Install();
		} else {
			return new Install();
		}
	}
}
