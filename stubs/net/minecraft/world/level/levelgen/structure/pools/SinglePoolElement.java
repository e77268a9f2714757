// Stand-in for Minecraft's SinglePoolElement: a jigsaw element made of one template (field "template", read by reflection).
package net.minecraft.world.level.levelgen.structure.pools;

import com.mojang.datafixers.util.Either;

import net.minecraft.resources.ResourceLocation;

public class SinglePoolElement extends StructurePoolElement {
    protected final Either<ResourceLocation, Object> template;

    public SinglePoolElement(ResourceLocation template) {
        this.template = Either.left(template);
    }

    /** The template's id. */
    public ResourceLocation templateId() {
        return template.left().orElse(null);
    }
}
