// Stand-in for Minecraft's StructureTemplateManager: lists the structure templates the world knows (those of its placed jigsaw pieces).
package net.minecraft.world.level.levelgen.structure.templatesystem;

import java.util.Comparator;
import java.util.Set;
import java.util.function.Supplier;
import java.util.stream.Stream;

import net.minecraft.resources.ResourceLocation;

public class StructureTemplateManager {
    private final Supplier<Set<ResourceLocation>> templates;

    public StructureTemplateManager(Supplier<Set<ResourceLocation>> templates) {
        this.templates = templates;
    }

    public Stream<ResourceLocation> m_230355_() {
        return templates.get().stream().sorted(Comparator.comparing(ResourceLocation::toString));
    }
}
