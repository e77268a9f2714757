/*
 * Runs data-driven gameplay rules, with one engine per server instance. Each engine holds a
 * persisted active phase and typed variables, and reads rules from the current GameplayConfig
 * snapshot, indexed by trigger. dispatch walks the candidate rules for a context's trigger, tests
 * each one's condition tree or flat condition list, runs the matching rule's actions in order, and
 * keeps per-rule statistics when they are enabled. Phase and variable changes dispatch their own
 * PHASE_CHANGED and VARIABLE_CHANGED contexts, so actions can re-enter dispatch; dispatchDepth
 * caps that nesting. probe reports per-condition outcomes for one rule without running its
 * actions, and reconcileDefinitions realigns the stored state with the config on creation and on
 * every reload.
 */
package net.quameno.encounter.gameplay;

import com.mojang.logging.LogUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.server.MinecraftServer;
import net.minecraftforge.event.server.ServerStartedEvent;
import net.minecraftforge.event.server.ServerStoppedEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;

import org.slf4j.Logger;

public final class GameplayEngine {
    private static final Logger LOGGER = LogUtils.getLogger();
    /**
     * Caps re-entrant dispatch nesting and is also reused as the depth limit for condition trees.
     */
    private static final int MAX_NESTED_DISPATCH = 16;
    /**
     * Keyed by reference identity, so two distinct server objects never share an engine; entries
     * are added by get and removed only when the server stops.
     */
    private static final Map<MinecraftServer, GameplayEngine> INSTANCES = new IdentityHashMap<>();
    private final MinecraftServer server;
    private final GameplayState state;
    /**
     * Raised around the rule loop of each dispatch and lowered in a finally block, so an action
     * that throws cannot leave the depth stuck.
     */
    private int dispatchDepth;
    /**
     * These four totals grow for the engine's whole lifetime; resetRuleStatistics leaves them
     * untouched.
     */
    private long dispatches;
    private long evaluatedRules;
    private long executedRules;
    private long conditionChecks;
    /**
     * Filled only while statistics are enabled in the config, and pruned on reconcile to the ids
     * of the rules currently configured.
     */
    private final Map<String, MutableRuleStatistics> ruleStatistics = new HashMap<>();
    /**
     * dispatch increments matched and executed together, so the two stay equal; failures counts
     * condition mismatches as well as action failures.
     */
    private static final class MutableRuleStatistics {
        long evaluated;long matched;long executed;long failures;long lastExecutionTick;String lastFailureReason="";
        RuleStatistics snapshot(){return new RuleStatistics(evaluated,matched,executed,failures,lastExecutionTick,lastFailureReason);}
    }
    /**
     * Obtains state through GameplayState::load or GameplayState::new under the name given here,
     * then reconciles it at once so a fresh or older save matches the current definitions.
     */
    private GameplayEngine(MinecraftServer server){this.server=server;this.state=server.m_129783_().m_8895_().m_164861_(GameplayState::load,GameplayState::new,"entitydirector_gameplay");reconcileDefinitions();}
    /**
     * Throws when the server is null or its thread check fails; otherwise it creates the engine on
     * first use and returns the same one afterwards.
     */
    public static GameplayEngine get(MinecraftServer server){if(server==null||!server.m_18695_())throw new IllegalStateException("Gameplay engine must run on the server thread");return INSTANCES.computeIfAbsent(server,GameplayEngine::new);}
    /**
     * Never creates an engine, unlike get, so callers receive null before startup or after
     * shutdown.
     */
    public static GameplayEngine existing(MinecraftServer server){return INSTANCES.get(server);}
    /**
     * The config loads first so that the constructor's reconcile reads the new definitions.
     */
    @SubscribeEvent public static void started(ServerStartedEvent event){GameplayConfig.load();get(event.getServer());}
    /**
     * After removal, a later get builds a fresh engine with zeroed counters and empty statistics.
     */
    @SubscribeEvent public static void stopped(ServerStoppedEvent event){INSTANCES.remove(event.getServer());}
    public void reload(){GameplayConfig.load();reconcileDefinitions();}
    public void reloadStateDefinitions(){reconcileDefinitions();}
    public MinecraftServer server(){return server;}
    public AreaIndex areas(){return GameplayConfig.get().areaIndex();}
    public String activePhase(){return state.activePhase==null?"":state.activePhase;}
    /**
     * Normalises the name through GameplayConfig.key, the same normalisation reconcile uses for
     * stored keys.
     */
    public GameplayState.Value variable(String name){return state.variables.get(GameplayConfig.key(name));}
    public Collection<String> phases(){return List.copyOf(GameplayConfig.get().phases().phases);}
    public Collection<AreaDefinition> areaDefinitions(){return GameplayConfig.get().areaIndex().all();}
    /**
     * A read-only view, so it reflects later variable changes.
     */
    public Map<String,GameplayState.Value> variables(){return Collections.unmodifiableMap(state.variables);}
    /**
     * Follows the configured rule order and leaves out rules that have no collected statistics
     * yet.
     */
    public Map<String,RuleStatistics> ruleStatistics(){Map<String,RuleStatistics> out=new LinkedHashMap<>();GameplayConfig.get().events().rules.forEach(rule->{MutableRuleStatistics stats=ruleStatistics.get(rule.id);if(stats!=null)out.put(rule.id,stats.snapshot());});return out;}
    /**
     * A null, blank or "*" id clears every rule's statistics.
     */
    public void resetRuleStatistics(String ruleId){if(ruleId==null||ruleId.isBlank()||ruleId.equals("*"))ruleStatistics.clear();else ruleStatistics.remove(ruleId);}
    public boolean hasRules(TriggerType trigger){return trigger!=null&&!GameplayConfig.get().ruleIndex().getOrDefault(trigger,List.of()).isEmpty();}
    /**
     * Resets the phase to the default when none is stored or persistence is off. A variable keeps
     * its stored value only when the stored type equals the definition's type; a missing or
     * retyped variable gets the normalised default, timestamped now. Stored variables that are no
     * longer declared are removed, and statistics for rules that no longer exist are dropped.
     */
    private void reconcileDefinitions(){GameplayConfig.Snapshot config=GameplayConfig.get();if(state.activePhase==null||state.activePhase.isBlank()||!config.phases().persistActivePhase)state.activePhase=config.phases().defaultPhase;Set<String> declared=new HashSet<>();for(VariableDefinition definition:config.variables().variables){String key=GameplayConfig.key(definition.name);declared.add(key);GameplayState.Value current=state.variables.get(key);if(current==null||current.type==null||current.type!=definition.type)state.variables.put(key,new GameplayState.Value(definition.type,definition.normalizedDefault(),server.m_129783_().m_46467_()));}state.variables.keySet().removeIf(key->!declared.contains(key));Set<String> ruleIds=new HashSet<>();config.events().rules.forEach(rule->ruleIds.add(rule.id));ruleStatistics.keySet().removeIf(key->!ruleIds.contains(key));state.m_77762_();}
    /**
     * Trims the name and matches it case-insensitively, but stores the caller's spelling. An empty
     * name is always accepted. Setting the current phase returns true without firing an event.
     * With a null cause, the event uses a server-supplied level, a fixed position constant and no
     * player.
     */
    public boolean setPhase(String name,RuleContext cause){String next=name==null?"":name.trim();boolean known=next.isEmpty()||GameplayConfig.get().phases().phases.stream().anyMatch(p->p.equalsIgnoreCase(next));if(!known)return false;String old=activePhase();if(old.equalsIgnoreCase(next))return true;state.activePhase=next;state.m_77762_();dispatch(RuleContext.builder(TriggerType.PHASE_CHANGED,cause==null?server.m_129783_():cause.level(),cause==null?BlockPos.f_121853_:cause.position()).player(cause==null?null:cause.player()).change("phase",old,next).build());return true;}
    /**
     * If the default phase is blank, this clears the phase through the empty-name case in
     * setPhase.
     */
    public boolean clearPhase(RuleContext cause){return setPhase(GameplayConfig.get().phases().defaultPhase,cause);}
    /**
     * Non-blank text takes precedence; otherwise the number is passed as text, so 3 becomes "3.0".
     */
    public ConditionResult compareVariable(String name,ConditionSpec.Operator operator,String text,double number){GameplayState.Value value=variable(name);if(value==null)return ConditionResult.fail(name,"missing","unknown variable");String expected=text!=null&&!text.isBlank()?text:Double.toString(number);return GameplayLogic.compareVariable(value.type,value.value,operator,expected);}
    /**
     * Returns false for an unknown variable, a null operation or an operation that throws; in the
     * last case the value is left unchanged because the assignment never happens. Any successful
     * operation refreshes the timestamp and returns true, but VARIABLE_CHANGED fires only when the
     * text actually differs, reporting the normalised key.
     */
    public boolean modifyVariable(String name,ActionSpec.VariableOperation operation,String operand,RuleContext cause){String key=GameplayConfig.key(name);GameplayState.Value value=state.variables.get(key);if(value==null||operation==null)return false;String old=value.value;try{value.value=GameplayLogic.modifyVariable(value.type,old,operation,operand);}catch(RuntimeException e){return false;}value.lastModified=server.m_129783_().m_46467_();state.m_77762_();if(!Objects.equals(old,value.value)){dispatch(RuleContext.builder(TriggerType.VARIABLE_CHANGED,cause==null?server.m_129783_():cause.level(),cause==null?BlockPos.f_121853_:cause.position()).player(cause==null?null:cause.player()).change(key,old,value.value).build());}return true;}
    /**
     * Fails for names with no declared definition; otherwise it is a SET to the default and fires
     * a change event only if the value differs.
     */
    public boolean resetVariable(String name,RuleContext cause){String key=GameplayConfig.key(name);for(VariableDefinition definition:GameplayConfig.get().variables().variables)if(GameplayConfig.key(definition.name).equals(key))return modifyVariable(key,ActionSpec.VariableOperation.SET,definition.normalizedDefault(),cause);return false;}
    /**
     * Returns an empty result for a null context, a null trigger, the depth limit or a trigger
     * with no rules. Every candidate counts as evaluated, even a disabled one. A failing or
     * throwing action does not stop the actions after it, and actionCount includes failed actions.
     * A STOP-flow rule ends the loop only after it has matched. The probes list is always empty
     * here.
     */
    public DispatchResult dispatch(RuleContext context){if(context==null||context.trigger()==null||dispatchDepth>=MAX_NESTED_DISPATCH)return new DispatchResult(0,0,false,List.of());GameplayConfig.Snapshot config=GameplayConfig.get();List<GameplayRule> candidates=config.ruleIndex().getOrDefault(context.trigger(),List.of());if(candidates.isEmpty())return new DispatchResult(0,0,false,List.of());boolean statistics=config.events().statisticsEnabled;dispatchDepth++;dispatches++;int matchedCount=0,actionCount=0;boolean stopped=false;try{for(GameplayRule rule:candidates){evaluatedRules++;MutableRuleStatistics stats=statistics?ruleStatistics.computeIfAbsent(rule.id,ignored->new MutableRuleStatistics()):null;if(stats!=null)stats.evaluated++;if(!matchesLive(rule,context,stats))continue;matchedCount++;executedRules++;if(stats!=null){stats.matched++;stats.executed++;stats.lastExecutionTick=server.m_129783_().m_46467_();}for(ActionSpec action:rule.actions){try{ActionResult result=action.execute(context,this);if(stats!=null&&!result.succeeded()){stats.failures++;stats.lastFailureReason=action.type+": "+result.detail();}}catch(RuntimeException e){if(stats!=null){stats.failures++;stats.lastFailureReason=action.type+": "+e.getClass().getSimpleName();}LOGGER.error("Gameplay action {} in rule {} failed",action.type,rule.id,e);}actionCount++;}if(rule.flow==GameplayRule.Flow.STOP){stopped=true;break;}}}finally{dispatchDepth--;}return new DispatchResult(matchedCount,actionCount,stopped,List.of());}
    /**
     * A condition tree, when present, replaces the flat list entirely and records only a generic
     * failure reason. The flat list stops at the first failing or throwing condition, and an empty
     * list matches.
     */
    private boolean matchesLive(GameplayRule rule,RuleContext context,MutableRuleStatistics stats){if(rule==null||!rule.enabled||rule.trigger!=context.trigger())return false;if(rule.conditionTree!=null){boolean pass=matchesNode(rule.conditionTree,context,0);if(!pass&&stats!=null){stats.failures++;stats.lastFailureReason="Condition tree did not match";}return pass;}for(ConditionSpec condition:rule.conditions){conditionChecks++;try{ConditionResult result=condition.test(context,this);if(!result.passed()){if(stats!=null){stats.failures++;stats.lastFailureReason=condition.type+": expected "+result.expected()+", actual "+result.actual();}return false;}}catch(RuntimeException e){if(stats!=null){stats.failures++;stats.lastFailureReason=condition.type+": "+e.getClass().getSimpleName();}return false;}}return true;}
    /**
     * Depth here counts condition-tree nesting, reusing the dispatch limit, so a node more than 16
     * levels below the root evaluates as false. An ALL with no children passes, an ANY with no children fails,
     * and NOT fails unless it has exactly one child. A condition that throws counts as not
     * passing.
     */
    private boolean matchesNode(ConditionNode node,RuleContext context,int depth){if(node==null||node.kind==null||depth>MAX_NESTED_DISPATCH)return false;List<ConditionNode> children=node.children==null?List.of():node.children;return switch(node.kind){case CONDITION->{conditionChecks++;try{yield node.condition!=null&&node.condition.test(context,this).passed();}catch(RuntimeException e){yield false;}}case ALL->{boolean result=true;for(ConditionNode child:children)if(!matchesNode(child,context,depth+1)){result=false;break;}yield result;}case ANY->{boolean result=false;for(ConditionNode child:children)if(matchesNode(child,context,depth+1)){result=true;break;}yield result;}case NOT->children.size()==1&&!matchesNode(children.get(0),context,depth+1);};}
    /**
     * Runs conditions for real but never runs actions, so the best outcome is WOULD EXECUTE.
     */
    public GameplayProbe probe(GameplayRule rule,RuleContext context){return evaluate(rule,context,false);}
    /**
     * The status string shows how far evaluation got: DISABLED, WRONG EVENT, NOT EXECUTED, WOULD
     * EXECUTE or EXECUTED. A flat list stops at its first failure, so the lines end at the failing
     * condition. Exceptions become failed lines instead of propagating.
     */
    private GameplayProbe evaluate(GameplayRule rule,RuleContext context,boolean execute){List<GameplayProbe.ConditionLine> conditions=new ArrayList<>();if(rule==null||!rule.enabled)return new GameplayProbe(rule==null?"":rule.id,rule==null?"":rule.name,false,conditions,false,List.of(),"DISABLED");if(rule.trigger!=context.trigger())return new GameplayProbe(rule.id,rule.name,true,conditions,false,List.of(),"WRONG EVENT");if(rule.conditionTree!=null){boolean pass=probeNode(rule.conditionTree,context,conditions,0);if(!pass)return new GameplayProbe(rule.id,rule.name,true,List.copyOf(conditions),false,List.of(),"NOT EXECUTED");}else for(ConditionSpec spec:rule.conditions){conditionChecks++;ConditionResult result;try{result=spec.test(context,this);}catch(RuntimeException e){result=ConditionResult.fail("valid condition",e.getClass().getSimpleName(),"condition error");}conditions.add(new GameplayProbe.ConditionLine(spec.type.name(),result.passed(),result.expected(),result.actual(),result.detail()));if(!result.passed())return new GameplayProbe(rule.id,rule.name,true,List.copyOf(conditions),false,List.of(),"NOT EXECUTED");}if(!execute)return new GameplayProbe(rule.id,rule.name,true,List.copyOf(conditions),true,List.of(),"WOULD EXECUTE");List<GameplayProbe.ActionLine> actions=new ArrayList<>();for(ActionSpec spec:rule.actions){ActionResult result;try{result=spec.execute(context,this);}catch(RuntimeException e){LOGGER.error("Gameplay action {} in rule {} failed",spec.type,rule.id,e);result=ActionResult.failed(e.getClass().getSimpleName());}actions.add(new GameplayProbe.ActionLine(spec.type.name(),result.succeeded(),result.detail()));}return new GameplayProbe(rule.id,rule.name,true,List.copyOf(conditions),true,List.copyOf(actions),"EXECUTED");}
    /**
     * Unlike matchesNode, ALL and ANY do not short-circuit here, so every child yields a line, and
     * each group adds its own line after its children's. For example, ALL[A passes, B fails] gives
     * lines for A and B indented by two spaces, then "ALL" failed. Indentation stops growing after
     * eight levels, and a NOT without exactly one child never probes that child.
     */
    private boolean probeNode(ConditionNode node,RuleContext context,List<GameplayProbe.ConditionLine> lines,int depth){String indent="  ".repeat(Math.min(depth,8));if(node==null||node.kind==null||depth>MAX_NESTED_DISPATCH){lines.add(new GameplayProbe.ConditionLine(indent+"INVALID",false,"valid node","invalid","malformed condition tree"));return false;}if(node.kind==ConditionNode.Kind.CONDITION){conditionChecks++;ConditionResult result;try{result=node.condition==null?ConditionResult.fail("condition","missing","empty condition node"):node.condition.test(context,this);}catch(RuntimeException e){result=ConditionResult.fail("valid condition",e.getClass().getSimpleName(),"condition error");}lines.add(new GameplayProbe.ConditionLine(indent+(node.condition==null?"INVALID":node.condition.type.name()),result.passed(),result.expected(),result.actual(),result.detail()));return result.passed();}List<ConditionNode> children=node.children==null?List.of():node.children;boolean result=node.kind==ConditionNode.Kind.ALL;if(node.kind==ConditionNode.Kind.ANY)result=false;if(node.kind==ConditionNode.Kind.NOT){boolean child=children.size()==1&&probeNode(children.get(0),context,lines,depth+1);result=children.size()==1&&!child;}else for(ConditionNode child:children){boolean childResult=probeNode(child,context,lines,depth+1);result=node.kind==ConditionNode.Kind.ALL?result&&childResult:result||childResult;}lines.add(new GameplayProbe.ConditionLine(indent+node.kind.name(),result,node.kind.name(),result?"passed":"failed",result?"":"logical group failed"));return result;}
    /**
     * Includes the config generation so counters can be matched to the rule set that produced
     * them.
     */
    public Stats stats(){return new Stats(dispatches,evaluatedRules,executedRules,conditionChecks,GameplayConfig.get().generation());}
    public record Stats(long dispatches,long evaluatedRules,long executedRules,long conditionChecks,int generation){}
    /**
     * probes exists for callers that build results themselves; dispatch leaves it empty.
     */
    public record DispatchResult(int matchedRules,int actions,boolean stopped,List<GameplayProbe> probes){}
}
