// Stand-in for FTB Quests' BaseQuestFile: the quest book (quests, tasks, teams) and the stand-in game's `quest` action.
package dev.ftb.mods.ftbquests.quest;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;

import dev.ftb.mods.ftbquests.quest.task.CustomTask;
import dev.ftb.mods.ftbquests.quest.task.Task;
import dev.ftb.mods.ftbquests.util.ProgressChange;
import standin.StandInGame;

public class BaseQuestFile {
    private static BaseQuestFile current = new BaseQuestFile();

    private final Map<Long, Quest> quests = new LinkedHashMap<>();
    private final Map<Long, Task> tasks = new LinkedHashMap<>();
    private final Map<UUID, TeamData> teams = new LinkedHashMap<>();

    /** The quest file of the running game. */
    public static BaseQuestFile current() {
        return current;
    }

    /** Launcher: an empty quest book for a new game start. */
    public static void reset() {
        current = new BaseQuestFile();
    }

    public Quest getQuest(long id) {
        return quests.get(id);
    }

    public Task getTask(long id) {
        return tasks.get(id);
    }

    /**
     * Only quests and tasks, gathered into a new list on each call; this stub has no chapters or
     * rewards, which FTB Quests also counts among a file's objects.
     */
    public Collection<QuestObjectBase> getAllObjects() {
        ArrayList<QuestObjectBase> all = new ArrayList<>(quests.values());
        all.addAll(tasks.values());
        return all;
    }

    TeamData team(UUID teamId) {
        return teams.computeIfAbsent(teamId, TeamData::new);
    }

    /**
     * The launcher's `quest` action, editing the book and the player's progress:
     * add <id> <title…> | task <questId> <taskId> [custom] [max] | depend <questId> <dependencyId> |
     * complete <questId> | progress <taskId> [n] | lock on|off | list | unload (no quest file until the next game start). Ids are hex.
     */
    public static void action(String[] args) {
        BaseQuestFile file = current;
        String verb = args.length > 0 ? args[0] : "list";
        try {
            switch (verb) {
                case "add" -> {
                    long id = hex(args[1]);
                    String title = String.join(" ", java.util.Arrays.copyOfRange(args, 2, args.length));
                    Quest quest = new Quest(id, title.isEmpty() ? "Quest " + args[1] : title);
                    file.quests.put(id, quest);
                    StandInGame.print("[quest] added quest " + quest.getCodeString() + " " + quest.getTitle().getString());
                }
                case "task" -> {
                    Quest quest = file.quest(args[1]);
                    long id = hex(args[2]);
                    boolean custom = false;
                    long max = 1;
                    for (int i = 3; i < args.length; i++) {
                        if (args[i].equals("custom")) {
                            custom = true;
                        } else {
                            max = Long.parseLong(args[i]);
                        }
                    }
                    String title = "Task " + args[2];
                    Task task = custom ? new CustomTask(id, title, quest, max) : new Task(id, title, quest, max);
                    quest.tasks.add(task);
                    file.tasks.put(id, task);
                    StandInGame.print("[quest] added " + (custom ? "custom task " : "task ") + task.getCodeString()
                            + " to " + quest.getCodeString() + " (max " + max + ")");
                }
                case "depend" -> {
                    Quest quest = file.quest(args[1]);
                    Quest dependency = file.quest(args[2]);
                    quest.dependencies.add(dependency);
                    StandInGame.print("[quest] " + quest.getCodeString() + " depends on " + dependency.getCodeString());
                }
                case "complete" -> {
                    Quest quest = file.quest(args[1]);
                    TeamData team = file.playerTeam();
                    if (team.isCompleted(quest)) {
                        StandInGame.print("[quest] " + quest.getCodeString() + " is already completed");
                    } else {
                        quest.forceProgressRaw(team, new ProgressChange(file, quest, team.getTeamId()).withNotifications());
                    }
                }
                case "progress" -> {
                    Task task = file.tasks.get(hex(args[1]));
                    if (task == null) {
                        throw new IllegalArgumentException("no task " + args[1]);
                    }
                    file.playerTeam().addProgress(task, args.length > 2 ? Long.parseLong(args[2]) : 1);
                }
                case "lock" -> {
                    TeamData team = file.playerTeam();
                    team.locked = args.length < 2 || args[1].equals("on");
                    StandInGame.print("[quest] team progress " + (team.locked ? "locked" : "unlocked"));
                }
                case "list" -> file.list();
                case "unload" -> {
                    // Until the next reset, current() and FTBQuestsAPI's getQuestFile give null.
                    current = null;
                    StandInGame.print("[quest] quest file not loaded");
                }
                default -> throw new IllegalArgumentException("unknown quest action " + verb);
            }
        } catch (RuntimeException e) {
            StandInGame.print("[quest] error: " + (e instanceof ArrayIndexOutOfBoundsException ? "missing argument" : e.getMessage()));
        }
    }

    private void list() {
        TeamData team = TeamData.get(StandInGame.player());
        if (quests.isEmpty()) {
            StandInGame.print("[quest] no quests");
        }
        for (Quest quest : quests.values()) {
            String state = team == null ? "" : team.isCompleted(quest) ? " completed"
                    : team.canStartTasks(quest) ? " open" : " waiting";
            StandInGame.print("[quest] " + quest.getCodeString() + " " + quest.getTitle().getString() + state
                    + (team != null && team.locked ? " (team locked)" : ""));
            for (Task task : quest.tasks) {
                StandInGame.print("[quest]   " + (task instanceof CustomTask ? "custom task " : "task ")
                        + task.getCodeString() + " " + (team == null ? 0 : team.progress(task)) + "/" + task.getMaxProgress());
            }
        }
    }

    private Quest quest(String id) {
        Quest quest = quests.get(hex(id));
        if (quest == null) {
            throw new IllegalArgumentException("no quest " + id);
        }
        return quest;
    }

    private TeamData playerTeam() {
        TeamData team = TeamData.get(StandInGame.player());
        if (team == null) {
            throw new IllegalStateException("no player logged in");
        }
        return team;
    }

    private static long hex(String id) {
        return QuestObjectBase.parseHexId(id).orElseThrow(() -> new IllegalArgumentException("not a hex id: " + id));
    }
}
