/*
 * Compares how time was split across pages over about the last hour with a configured weight per
 * page. collectScores samples each second, gives each open page an equal share, and averages the
 * shares per page. computeDistance takes the Euclidean distance between those averages and the
 * weights, and evaluate passes when the float parameter matches it. Times passed between these
 * methods are seconds rounded up from milliseconds.
 */
package com.normezo.sdk;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

final class WeightedPageRule extends RuleStep {
	
	private Map<RuleParam<RuleObjectName>, Float> pageWeights;
	private RuleParam<Double> floatParam;
	
	/**
	 * Sums a page's sampled shares beside its target weight; the average stays 0 until
	 * computeAverage runs with a non-zero sample count.
	 */
	static final class ScoreAccumulator {
		
		private double sum = 0;
		private double target = 0;
		private double average = 0;
		
		ScoreAccumulator(final double targetValue) {
			this.target = targetValue;
		}
		
		void addSample(final double value) {
			this.sum += value;
		}
		
		double getTarget() {
			return this.target;
		}
		
		double getAverage() {
			return this.average;
		}
		
		void computeAverage(final long totalSamples) {
			if (totalSamples != 0){
				this.average = this.sum / totalSamples;
			}
		}
		
	}

	WeightedPageRule(long serverId, short code, int order, Map<RuleParamType, RuleParam<?>> params) {
		super(serverId, code, order);		
		try {
			if((params != null) && !params.isEmpty()) {
				floatParam = (RuleParam<Double>)params.get(RuleParamType.RULE_STEP_PARAM_FLOAT);
				if (floatParam != null && !TextUtils.isEmpty(floatParam.getRawValue())) {
					floatParam.setValue(Double.valueOf(floatParam.getRawValue()));
					RuleParam<String> mappingParam = (RuleParam<String>)params.get(RuleParamType.RULE_STEP_PARAM_STRING_TO_FLOAT_MAPPING);
					if(mappingParam != null && !TextUtils.isEmpty(mappingParam.getRawValue())) {
						// entries are "pageName:weight" separated by ';'
						String[] parts = mappingParam.getRawValue().split(";");
						if(parts != null && parts.length != 0) {
							this.pageWeights = new HashMap<RuleParam<RuleObjectName>, Float>();
							for(String data : parts) {
								// An entry without ':' invalidates the step and stops parsing, and
								// a non-numeric weight makes Float.valueOf throw into the catch.
								// For example, "home:0.6;cart:0.4" yields two pages weighted 0.6
								// and 0.4.
								int index = data.indexOf(":");
								if(index != -1) {
									RuleParam<RuleObjectName> pageParam = new RuleParam<RuleObjectName>();
									pageParam.setId(mappingParam.getId());
									pageParam.setType(RuleParamType.RULE_STEP_PARAM_TYPE_PAGE_NAME);
									pageParam.setEnabled(true);
									pageParam.setRawValue(data.substring(0, index));
									pageParam.setValue(new RuleObjectName(pageParam.getRawValue()));
									this.pageWeights.put(pageParam, Float.valueOf(data.substring(index + 1)));
								}
								else {
									super.setValid(false);
									return;
								}
							}
						}
						else {
							super.setValid(false);
						}
					}
					else {
						super.setValid(false);
					}
				}
				else {
					super.setValid(false);
				}
			}
			else {
				super.setValid(false);
			}
		}
		catch(Throwable e) {
			super.setValid(false, e);
		}
	}
	
	@Override
	boolean evaluate(final Trigger<?> trigger) {
		boolean conditionPassed = false;
		try {
			SessionState sessionState = SdkContextHolder.getInstance().getSessionState();
			// A missing session state throws here, and the catch turns that into false.
			Double distance = computeDistance(sessionState.getSessionId(), ShareUtils.millisToSecondsCeil(sessionState.getStartTime()), ShareUtils.millisToSecondsCeil(ShareUtils.nowMillis()));
			if((distance != null) && (floatParam.matches(distance))) {
				conditionPassed = true;
			}
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
		return conditionPassed;
	}
	
	// Euclidean distance between the observed page shares and the configured weights
	Double computeDistance(final String sessionId, final long sessionStartTime, final long now) {
		Double result = null;
		
		try {
			Map<String, ScoreAccumulator> pageScores = this.collectScores(sessionId, sessionStartTime, now);
			// Averages of 0.7 and 0.3 against weights of 0.5 and 0.5 give sqrt(0.04 + 0.04), about
			// 0.28.
			if((pageScores != null) && !pageScores.isEmpty()) {
				double value = 0;
				for(ScoreAccumulator score : pageScores.values()) {
					value += Math.pow(score.getAverage() - score.getTarget(),2);
				}
				
				result = Math.sqrt(value);
			}
		}
		catch(Throwable e) {
			NormeZoLogger.innerErrorLog(e);
		}
		
		return result;
	}
		
	Map<String, ScoreAccumulator> collectScores(final String sessionId, final long sessionStartTime, final long now) {
		Map<String, ScoreAccumulator> scores = null;
		
		try {
			// Configured entries that match a seen page are set to -1 in this copy, so only
			// unvisited pages are added later.
			Map<RuleParam<RuleObjectName>, Float> pageWeightsCopy = new HashMap<RuleParam<RuleObjectName>, Float>(this.pageWeights);
			scores = new HashMap<String, ScoreAccumulator>();
			
			// now is in seconds, so it is turned back into milliseconds before one hour is
			// subtracted.
			long storeHorizon = (1000 * now) - 3600000; // 1 hr
			
			long totalSamples = 0;
			ObservedEntity[] entities = ObservedEntity.loadRecent(sessionId, storeHorizon);
			if((entities != null) && (entities.length > 0)) {
				List<IntervalTree.Interval> timeIntervals = null;
				for(ObservedEntity entity : entities) {
					long fromTime = ShareUtils.millisToSecondsCeil(entity.getTimestamp());
					// A leave time of 0 means the page is still open, so its interval runs to now.
					long toTime = (entity.getLeaveTime() == 0) ? now : ShareUtils.millisToSecondsCeil(entity.getLeaveTime());
					if(toTime >= fromTime) {
						if(timeIntervals == null) {
							timeIntervals = new ArrayList<IntervalTree.Interval>();
						}
						timeIntervals.add(new IntervalTree.Interval(fromTime, toTime, entity.getEntityKeyCopy().getName()));
						
						// A page with no matching configured entry gets a target of 0, so any time
						// spent there increases the distance.
						if(!scores.containsKey(entity.getEntityKeyCopy().getName())) {
							float weight = 0;
							for(Map.Entry<RuleParam<RuleObjectName>, Float> weightEntry : this.pageWeights.entrySet()) {
								if(weightEntry.getKey().matches(new RuleObjectName(entity.getEntityKeyCopy().getName()))) {
									weight = weightEntry.getValue();
									pageWeightsCopy.put(weightEntry.getKey(), Float.valueOf(-1));
									break;
								}
							}
							scores.put(entity.getEntityKeyCopy().getName(), new ScoreAccumulator(weight));
						}
					}
					else {
						// An interval that ends before it starts abandons the whole calculation,
						// and the method returns null.
						NormeZoLogger.innerErrorLog(this.getClass().getName() + "-[1]-" + fromTime + "-" + toTime);
						timeIntervals = null;
						break;
					}
				}
				
				if((timeIntervals != null) && !timeIntervals.isEmpty()) {
					IntervalTree tree = null;
					
					try {
						tree = new IntervalTree<IntervalTree.Interval>(timeIntervals);
					}
					catch(Throwable e) {
						NormeZoLogger.innerErrorLog(timeIntervals.toString(), e);
						tree = null;
					}
					
					if(tree != null) {
						// Sampling runs second by second from the later of the session start and
						// the one-hour horizon up to and including now.
						long timePoint = ShareUtils.millisToSecondsCeil(Math.max(1000 * sessionStartTime, storeHorizon));
						while(timePoint <= now) {
							IntervalTree.Interval foundInterval = tree.query(timePoint, timePoint);
							if(foundInterval != null) {
								Collection<String> data = foundInterval.getKeys();
								if((data != null) && !data.isEmpty()) {
									totalSamples++;
									// Pages open in the same second split it evenly: with two
									// pages open, each gets 0.5. totalSamples counts only seconds
									// where some page was open.
									final double share = (double)1/data.size();
									for(String key : data) {
										scores.get(key).addSample(share);
									}
								}
							}
							timePoint++;
						}
					}
					else {
						return null;
					}
				}
				else {
					return null;
				}
			}
			
			if(((entities != null) && (entities.length > 0)) && (totalSamples == 0)) {
				NormeZoLogger.innerErrorLog(this.getClass().getName() + "-[2]");
				return null;
			}
			
			// Unvisited configured pages keep average 0, and with no entities these are the only
			// scores. Weights of 0.6 and 0.8 then give a distance of 1.0.
			for(Map.Entry<RuleParam<RuleObjectName>, Float> item : pageWeightsCopy.entrySet()) {
				if(item.getValue() != -1) {
					scores.put(item.getKey().getValue().getName(), new ScoreAccumulator(item.getValue()));
				}
			}
			
			for(ScoreAccumulator score : scores.values()) {
				score.computeAverage(totalSamples);
			}
		}
		catch (Throwable e) {
			NormeZoLogger.innerErrorLog(e);
			scores = null;
		}
		
		return scores;
	}
}
