/*
 * Registers the /rc command tree on the NeoForge command event and routes each subcommand to a
 * static handler, which reads its arguments from the command context. Handlers resolve a tier id
 * through ChestTier and act through SpawnManager, RaritySaveData, LootManager or a chest block
 * entity. They report back through ok or fail, which pad each message with blank chat lines.
 * Handlers return 1 on success and 0 when a check fails, following Brigadier's convention. Shared
 * state lives in RaritySaveData, fetched from the server on each call, and this class keeps none
 * of its own.
 */
package com.quavodor.command;

import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;
import com.mojang.brigadier.builder.LiteralArgumentBuilder;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.suggestion.SuggestionProvider;
import com.quavodor.ChestTier;
import com.quavodor.RarityConfig;
import com.quavodor.block.RarityChestBlockEntity;
import com.quavodor.item.RarityKeyItem;
import com.quavodor.loot.LootManager;
import com.quavodor.spawn.RaritySaveData;
import com.quavodor.spawn.SpawnManager;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;

import net.minecraft.commands.CommandSourceStack;
import net.minecraft.commands.Commands;
import net.minecraft.commands.SharedSuggestionProvider;
import net.minecraft.commands.arguments.EntityArgument;
import net.minecraft.commands.arguments.coordinates.BlockPosArgument;
import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.neoforged.neoforge.event.RegisterCommandsEvent;

public class RcCommands {
	/**
	 * Section-sign prefix for legacy chat formatting codes: C + "6" then C + "l" gives gold bold
	 * text, C + "e" yellow, C + "7" gray, and C + "r" resets the style.
	 */
	private static final String C = "\u00A7";

	public static void register(RegisterCommandsEvent event) {
		// The permission check sits on the root literal, so every subcommand inherits level 2, and
		// a bare /rc with no subcommand prints the help.
		LiteralArgumentBuilder<CommandSourceStack> rc = Commands.literal("rc")
				.requires(src -> src.hasPermission(2))
				.executes(ctx -> help(ctx.getSource()));

		rc.then(Commands.literal("help").executes(ctx -> help(ctx.getSource())));

		// /rc spawn <tier> [x y z] - sans position : pres du joueur
		rc.then(Commands.literal("spawn")
				.then(Commands.argument("tier", StringArgumentType.word())
						.suggests(tierSuggestions())
						.executes(ctx -> spawnChest(ctx.getSource(), StringArgumentType.getString(ctx, "tier"), null))
						.then(Commands.argument("pos", BlockPosArgument.blockPos())
								.executes(ctx -> spawnChest(ctx.getSource(), StringArgumentType.getString(ctx, "tier"), BlockPosArgument.getBlockPos(ctx, "pos"))))));

		// /rc givekey <tier> [joueur] [nombre]
		rc.then(Commands.literal("givekey")
				.then(Commands.argument("tier", StringArgumentType.word())
						.suggests(tierSuggestions())
						.executes(ctx -> giveKey(ctx.getSource(), StringArgumentType.getString(ctx, "tier"), List.of(ctx.getSource().getPlayerOrException()), 1))
						.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
								.executes(ctx -> giveKey(ctx.getSource(), StringArgumentType.getString(ctx, "tier"), List.of(ctx.getSource().getPlayerOrException()), IntegerArgumentType.getInteger(ctx, "count"))))
						.then(Commands.argument("player", EntityArgument.players())
								.executes(ctx -> giveKey(ctx.getSource(), StringArgumentType.getString(ctx, "tier"), EntityArgument.getPlayers(ctx, "player"), 1))
								.then(Commands.argument("count", IntegerArgumentType.integer(1, 64))
										.executes(ctx -> giveKey(ctx.getSource(), StringArgumentType.getString(ctx, "tier"), EntityArgument.getPlayers(ctx, "player"), IntegerArgumentType.getInteger(ctx, "count")))))));

		rc.then(Commands.literal("locate")
				.then(Commands.argument("tier", StringArgumentType.word())
						.suggests(tierSuggestions())
						.executes(ctx -> locate(ctx.getSource(), StringArgumentType.getString(ctx, "tier")))));

		rc.then(Commands.literal("list").executes(ctx -> list(ctx.getSource())));

		rc.then(Commands.literal("reload").executes(ctx -> reload(ctx.getSource())));

		// Without an argument, clear gets null, which matches every dimension. greedyString takes
		// the rest of the line, so a namespaced id such as minecraft:the_nether parses whole. The
		// suggestions come from the enabled-dimension config, but any string is accepted.
		rc.then(Commands.literal("clear")
				.executes(ctx -> clear(ctx.getSource(), null))
				.then(Commands.argument("dimension", StringArgumentType.greedyString())
						.suggests((ctx, b) -> SharedSuggestionProvider.suggest(RarityConfig.DIMENSIONS_ENABLED.get().stream().map(s -> s), b))
						.executes(ctx -> clear(ctx.getSource(), StringArgumentType.getString(ctx, "dimension")))));

		// Force un reset de loot complet sur un coffre pose :
		// efface le loot + l'historique des joueurs.
		rc.then(Commands.literal("resetloot")
				.then(Commands.argument("pos", BlockPosArgument.blockPos())
						.executes(ctx -> {
							// The position is resolved against the executor's own level, so the
							// coordinates always refer to the caller's dimension.
							BlockPos pos = BlockPosArgument.getBlockPos(ctx, "pos");
							CommandSourceStack src = ctx.getSource();
							ServerLevel level = src.getLevel();
							BlockEntity be = level.getBlockEntity(pos);
							// The pattern match both tests and binds the entity; an empty position
							// or any other block entity aborts with 0.
							if (!(be instanceof RarityChestBlockEntity chest)) {
								fail(src, "Pas de coffre a raretes a cette position.");
								return 0;
							}
							chest.resetPlayerLoot();
							ok(src, "Coffre reinitialise en " + pos.getX() + " " + pos.getY() + " " + pos.getZ()
									+ " (loot + joueurs oublies)", true);
							return 1;
						})));

		// Every then() above mutates rc in place, so the whole tree must be built before this
		// single registration.
		event.getDispatcher().register(rc);
	}

	// --- Helpers ---------------------------------------------------------

	private static SuggestionProvider<CommandSourceStack> tierSuggestions() {
		// Offers each tier id for tab completion only; a typed value outside this list still
		// reaches the handler.
		return (ctx, b) -> SharedSuggestionProvider.suggest(
				Arrays.stream(ChestTier.values()).map(ChestTier::getId), b);
	}

	/**
	 * Only the message itself honours the broadcast flag; the two blank padding lines from
	 * line(src) are never broadcast.
	 */
	private static void ok(CommandSourceStack src, String msg, boolean broadcast) {
		line(src);
		src.sendSuccess(() -> Component.literal(msg), broadcast);
		line(src);
	}

	private static void fail(CommandSourceStack src, String msg) {
		// Blank failure lines frame the message the same way ok frames a success.
		src.sendFailure(Component.literal(""));
		src.sendFailure(Component.literal(msg));
		src.sendFailure(Component.literal(""));
	}

	/**
	 * Both line overloads send without broadcast, so help and list output reaches only the caller.
	 */
	private static void line(CommandSourceStack src, String msg) {
		src.sendSuccess(() -> Component.literal(msg), false);
	}

	private static void line(CommandSourceStack src) {
		src.sendSuccess(() -> Component.literal(""), false);
	}

	// --- Commandes -------------------------------------------------------

	private static int help(CommandSourceStack src) {
		line(src);
		line(src, C + "6" + C + "l=== QuavoDor - aide ===" + C + "r");
		line(src);
		// Each row is {usage, description}; the loop prints a yellow usage line, then an indented
		// gray description, then a blank separator.
		String[][] cmds = {
				{"/rc help", "affiche cette aide"},
				{"/rc spawn <tier> [x y z]", "fait apparaitre un coffre (copper, iron, emerald, diamond, netherite)"},
				{"/rc givekey <tier> [joueur] [nombre]", "donne des cles neuves"},
				{"/rc locate <tier>", "position du coffre le plus proche de ce tier"},
				{"/rc list", "coffres actifs + respawns en attente"},
				{"/rc reload", "recharge les tables de loot JSON"},
				{"/rc clear [dimension]", "supprime les coffres actifs (sans drop, sans respawn)"},
				{"/rc resetloot <x> <y> <z>", "reinitialise un coffre pose (loot + joueurs oublies)"},
		};
		for (String[] c : cmds) {
			line(src, "  " + C + "e" + c[0]);
			line(src, "    " + C + "7" + c[1]);
			line(src);
		}
		return 1;
	}

	private static int spawnChest(CommandSourceStack src, String tierId, BlockPos pos) {
		ChestTier tier = ChestTier.byId(tierId);
		ServerLevel level = src.getLevel();

		// The check uses the source's level even when a position is given, so an explicit position
		// is always placed in the caller's dimension.
		if (!RarityConfig.isDimensionEnabled(level.dimension().location())) {
			fail(src, "Les coffres sont desactives dans " + level.dimension().location());
			return 0;
		}

		if (pos != null) {
			// The loaded-chunk guard applies only to the explicit-position path.
			if (!level.hasChunkAt(pos)) {
				fail(src, "Chunk non charge a cette position.");
				return 0;
			}
			SpawnManager.placeChest(level, pos, tier, true);
			ok(src, "Coffre " + tier.getId() + " pose en " + pos.getX() + " " + pos.getY() + " " + pos.getZ(), true);
			return 1;
		}

		// Sans position explicite : autour du joueur qui lance la commande.
		ServerPlayer player;
		// A console or command-block source has no player, so getPlayerOrException throws;
		// catching it turns that case into a usage hint that asks for a position.
		try {
			player = src.getPlayerOrException();
		} catch (CommandSyntaxException e) {
			fail(src, "Precise une position : /rc spawn <tier> <x> <y> <z>");
			return 0;
		}
		// A false result means no spot was found this attempt, and the command reports failure
		// without retrying.
		boolean ok = SpawnManager.trySpawnAroundPlayer(level, player, tier, RaritySaveData.get(src.getServer()), false);
		if (!ok) {
			fail(src, "Aucun emplacement trouve, reessaie.");
			return 0;
		}
		ok(src, "Coffre " + tier.getId() + " apparu pres de " + player.getName().getString(), true);
		return 1;
	}

	private static int giveKey(CommandSourceStack src, String tierId, Collection<ServerPlayer> targets, int count) {
		ChestTier tier = ChestTier.byId(tierId);
		// Every key gets the tier's full use count, so with count 3 and two targets, six separate
		// stacks are created, each with fresh uses.
		int fresh = tier.getKeyUses();
		for (ServerPlayer target : targets) {
			for (int i = 0; i < count; i++) {
				ItemStack key = new ItemStack(tier.getKeyItem());
				RarityKeyItem.setUsesLeft(key, fresh);
				// When the inventory cannot take the key, it is dropped at the player instead.
				if (!target.getInventory().add(key)) {
					target.drop(key, false);
				}
			}
			// Each target is told once, however many keys they received.
			target.displayClientMessage(Component.literal("Cle " + tier.getId() + " recue (" + fresh + " utilisations)"), false);
		}
		// The count reported is per player: "3x ... 2 joueur(s)" means six keys handed out in
		// total.
		ok(src, count + "x cle " + tier.getId() + " donnee a " + targets.size() + " joueur(s)", true);
		return 1;
	}

	/**
	 * From a non-player source the exception propagates to Brigadier, which reports it as a
	 * command error.
	 */
	private static int locate(CommandSourceStack src, String tierId) throws CommandSyntaxException {
		ServerPlayer player = src.getPlayerOrException();
		ChestTier tier = ChestTier.byId(tierId);
		// The dimension is compared as its full resource-location string, e.g.
		// minecraft:overworld, against the string stored in each active chest.
		String dim = player.level().dimension().location().toString();

		RaritySaveData data = RaritySaveData.get(src.getServer());
		RaritySaveData.ActiveChest best = null;
		double bestDist = Double.MAX_VALUE;
		// A linear scan keeps the nearest match; starting bestDist at Double.MAX_VALUE makes the
		// first match win, and equal distances keep the earlier entry. A chest offset by (3, 0, 4)
		// gives distSqr 25 and a distance of 5.0.
		for (RaritySaveData.ActiveChest c : data.snapshotActive()) {
			if (!c.dim().equals(dim) || !c.tier().equals(tier.getId())) continue;
			double d = Math.sqrt(c.pos().distSqr(player.blockPosition()));
			if (d < bestDist) {
				bestDist = d;
				best = c;
			}
		}

		if (best == null) {
			fail(src, "Aucun coffre " + tier.getId() + " dans " + dim);
			return 0;
		}
		BlockPos p = best.pos();
		// The distance is rounded to whole blocks, so 5.6 prints as 6.
		long dist = Math.round(bestDist);
		// The broadcast flag is false here, so the location goes only to the caller.
		ok(src, "Coffre " + tier.getId() + " le plus proche : " + p.getX() + " " + p.getY() + " " + p.getZ() + " (" + dist + " blocs)", false);
		return 1;
	}

	private static int list(CommandSourceStack src) {
		RaritySaveData data = RaritySaveData.get(src.getServer());
		List<RaritySaveData.ActiveChest> all = data.snapshotActive();
		line(src);
		line(src, C + "6" + C + "l=== QuavoDor ===" + C + "r");
		line(src, C + "e" + all.size() + " coffre(s) actif(s)");
		for (ChestTier tier : ChestTier.values()) {
			// Tiers are listed in ChestTier.values() order, and a tier with zero chests is
			// omitted. An entry whose tier string matches no ChestTier counts in the total but in
			// no tier line.
			long n = all.stream().filter(c -> c.tier().equals(tier.getId())).count();
			if (n > 0) line(src, "  " + C + "7- " + tier.getId() + " : " + n);
		}
		line(src);
		line(src, C + "e" + data.pendingCount() + " respawn(s) en attente");
		line(src);
		return 1;
	}

	private static int reload(CommandSourceStack src) {
		LootManager.loadAll();
		ok(src, "Tables de loot rechargees (config/quavodor/loot/). Le .toml se recharge tout seul.", true);
		return 1;
	}

	/**
	 * The snapshot is taken before clearActive, and entries outside the filter are written back
	 * one by one. Matching chests whose dimension has no level are not written back, and they are
	 * not counted either. A matching chest in an unloaded chunk is removed too: reading its block
	 * entity loads the chunk.
	 */
	private static int clear(CommandSourceStack src, String dimension) {
		RaritySaveData data = RaritySaveData.get(src.getServer());
		List<RaritySaveData.ActiveChest> snapshot = data.snapshotActive();
		data.clearActive();

		int removed = 0;
		for (RaritySaveData.ActiveChest c : snapshot) {
			// A null filter matches every entry, so nothing is written back.
			if (dimension != null && !c.dim().equals(dimension)) {
				// celui-la ne correspond pas au filtre : on le reinscrit
				data.addActive(c.dim(), c.pos(), c.tier());
				continue;
			}
			ServerLevel level = SpawnManager.levelFor(src.getServer(), c.dim());
			if (level != null) {
				// The chest is emptied before its block is removed, leaving removal with nothing
				// to drop.
				BlockEntity be = level.getBlockEntity(c.pos());
				if (be instanceof RarityChestBlockEntity chest) {
					chest.clearContent();
				}
				// The block is removed and counted whatever stands there, whether or not a rarity
				// chest block entity was found.
				level.removeBlock(c.pos(), false);
				removed++;
			}
		}
		ok(src, removed + " coffre(s) supprime(s)" + (dimension != null ? " dans " + dimension : ""), true);
		// The command succeeds even when nothing was removed.
		return 1;
	}
}
