/*
 * Process-wide store of every rule, loaded once from ruledeebs.json through RuleJSONSerializer and
 * written back only when saveList is called. The rules live in the static list myRuleDB, which
 * both the instance and static methods share. The static methods need get to have run first,
 * because the list is only created by the constructor. Callers filter rules by title with
 * getRuleList and change them with updateRule, addRule and the remove methods.
 */
package com.tallavex.mdgfinal;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.UUID;

public class RuleDB {
	public static RuleDB smRules;
	private Context myAppContext;
	private RuleJSONSerializer rSerializer;
	public static final String filename = "ruledeebs.json";

	public static ArrayList<Rule> myRuleDB;

	/**
	 * Any load failure, including corrupt JSON, starts with an empty list, and the next saveList
	 * then overwrites the file with it.
	 */
	private RuleDB(Context appContext) {
		myAppContext = appContext;
		rSerializer = new RuleJSONSerializer(myAppContext, filename);
		try {
			myRuleDB = rSerializer.loadList();
		} catch (Exception e) {
			myRuleDB = new ArrayList<Rule>();
		}
	}

	/**
	 * Keeps the application context, so the singleton does not hold on to the calling activity.
	 */
	public static RuleDB get(Context c) {
		if (smRules == null) {
			smRules = new RuleDB(c.getApplicationContext());
		}
		return smRules;
	}
	
	/**
	 * Parses each rule's refId as a UUID, so a rule with a null or malformed refId throws here.
	 * The returned list is new, but its Rule objects are the stored ones.
	 */
	public ArrayList<Rule> getRuleList(UUID refID) {
		
			ArrayList<Rule> workingList = new ArrayList<Rule>();
			for (int i = 0; i < myRuleDB.size(); i++) {
				UUID u = UUID.fromString(myRuleDB.get(i).getMyRefId());
				if (u.equals(refID)) {
					Log.d("rulechecker", "name: " + myRuleDB.get(i).getMyTitle());
					workingList.add(myRuleDB.get(i));
				}
			}
			return workingList;
		}
	
	/**
	 * r starts in workList and is removed once a stored rule has the same id. If it is still there
	 * after the loop, r is new and is appended. A match has its fields copied into the stored
	 * object instead of being replaced.
	 */
	public void updateRule(Rule r) {
		ArrayList<Rule> workList = new ArrayList<Rule>();
		workList.add(r);
		for (int i = 0; i < myRuleDB.size(); i++) {
			if (myRuleDB.get(i).getMyID().equals(r.getMyID())) {
				myRuleDB.get(i).setMyTitle(r.getMyTitle());
				myRuleDB.get(i).setMyMedType(r.getMyMedType());
				myRuleDB.get(i).setIsOfficial(r.getIsOfficial());
				myRuleDB.get(i).setMyDetail(r.getMyDetail());
				myRuleDB.get(i).setMyFreq(r.getMyFreq());
				myRuleDB.get(i).setMyRefId(r.getMyRefId());
				myRuleDB.get(i).setMyUser(r.getMyUser());
				workList.remove(r);
			}
		}
		if (workList.size() > 0) {
			// if the rule cant be found in the list, add it
			myRuleDB.add(r);
		}
	}
	
	/**
	 * Decrementing i after a removal rechecks the slot that now holds the next element, so
	 * adjacent matching rules are all removed.
	 */
	public static void removeRuleList(UUID refID) {
		for (int i = 0; i < myRuleDB.size(); i++) {		
			if (myRuleDB.get(i).getMyRefId().equals(refID.toString())) {
				myRuleDB.remove(i);
				i--;
			}
		}
	}

	public void removeRule(UUID thisID) {
		for (int i = 0; i < myRuleDB.size(); i++) {
			if (myRuleDB.get(i).getMyID().equals(thisID)) {
				myRuleDB.remove(i);
			}
		}
	}

	public static void addRule(Rule r) {
		myRuleDB.add(r);
	}

	public static Rule getRule(UUID u) {
		for (Rule d : myRuleDB) {
			if (d.getMyID().equals(u))
				return d;
		}
		return null;
	}
	
	/**
	 * Returns the first rule whose title matches exactly; a stored rule with a null title throws
	 * NullPointerException.
	 */
	public static Rule getRuleByName(String rn) {
		for (Rule d : myRuleDB) {
			if (d.getMyTitle().equals(rn))
				return d;
		}
		return null;
	}

	/**
	 * Reports failure as false instead of throwing; the in-memory list stays as it is either way.
	 */
	public boolean saveList() {
		boolean saved = true;
		try {
			rSerializer.saveItems(myRuleDB);
		} catch (Exception e) {
			saved = false;
		}
		return saved;
	}

}
