// Stand-in for Minecraft's client player (the game is not served here).
package net.minecraft.client.player;

public class LocalPlayer { }
