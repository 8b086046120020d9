// Stand-in for Minecraft's ObjectSelectionList (the game is not served here): rows of itemHeight
// from its top; a click goes to the entry under the mouse.
package net.minecraft.client.gui.components;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.network.chat.Component;

public abstract class ObjectSelectionList<E extends ObjectSelectionList.Entry<E>> extends AbstractWidget {
    protected final int itemHeight;
    private final List<E> entries = new ArrayList<>();

    public ObjectSelectionList(Minecraft minecraft, int width, int height, int y, int itemHeight) {
        super(0, y, width, height, Component.literal(""));
        this.itemHeight = itemHeight;
    }

    public List<E> children() { return entries; }

    protected void clearEntries() { entries.clear(); }

    protected int addEntry(E entry) {
        entries.add(entry);
        return entries.size() - 1;
    }

    public int getRowLeft() { return x + width / 2 - getRowWidth() / 2; }

    public int getRowWidth() { return 220; }

    protected int getScrollbarPosition() { return x + width / 2 + 124; }

    @Override
    public void render(GuiGraphics gfx, int mouseX, int mouseY, float partialTick) {
        // There is no scroll offset. Rows that start at or below the list's height are never
        // drawn, whereas Minecraft's list scrolls to reach them.
        for (int i = 0; i < entries.size() && i * itemHeight < height; i++) {
            int top = y + i * itemHeight;
            boolean over = isMouseOver(mouseX, mouseY) && (mouseY - y) / itemHeight == i;
            entries.get(i).render(gfx, i, top, getRowLeft(), getRowWidth(), itemHeight - 4, mouseX, mouseY, over, partialTick);
        }
    }

    @Override
    public boolean mouseClicked(double mouseX, double mouseY, int button) {
        int i = (int) (mouseY - y) / itemHeight;
        return i < entries.size() && entries.get(i).mouseClicked(mouseX, mouseY, button);
    }

    public abstract static class Entry<E extends Entry<E>> {
        public abstract void render(GuiGraphics gfx, int index, int top, int left, int width, int height,
                                    int mouseX, int mouseY, boolean hovering, float partialTick);

        public boolean mouseClicked(double mouseX, double mouseY, int button) { return false; }

        public abstract Component getNarration();
    }
}
