/*
 * Builds a three-section catalog of launchable apps and renders it as one flat list through a
 * generated item view. refresh appends a header entry for each section, then that section's apps
 * found on the device, sorted case-insensitively by label. The context field must be set before
 * initAdapter runs, because refresh reads the package manager through it; the generated subclass
 * sets it and calls initAdapter on creation and on rebind. getCount, getItem and getView all read
 * the same items list, so headers and apps share one position space.
 */
package com.valnotra.android.reader.adapters;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.valnotra.android.reader.views.AppCatalogItemView;
import com.valnotra.android.reader.views.AppCatalogItemView_;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class AppCatalogAdapter extends BaseAdapter {

	/**
	 * Package-private so the generated subclass can assign it; every package lookup and row build
	 * goes through it.
	 */
	Context context;

	/**
	 * Header and app entries in display order; null until initAdapter runs, so getCount would
	 * throw if called earlier.
	 */
	private List<Item> items;

	/**
	 * Each call replaces items with a freshly built list, so calling it again picks up apps
	 * installed or removed since the last build.
	 */
	void initAdapter() {
		refresh();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Item getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		AppCatalogItemView view = null;
		// A null convertView means no recycled row is offered, so a new item view is built;
		// otherwise the recycled one is rebound. Headers and apps use the same view type, so bind
		// receives both kinds of Item.
		if (convertView == null) {
			view = AppCatalogItemView_.build(context);
		}
		else {
			view = (AppCatalogItemView) convertView;
		}
		view.bind(getItem(position));
		return view;
	}

	private void refresh() {
		items = new ArrayList<Item>();
		
		
		// Scratch list reused for each section: apps collect here, are sorted, are appended after
		// their header and are then cleared, so sorting never moves a header or mixes sections.
		final List<Item> tmp = new ArrayList<Item>();

		// Early Childhood K - grade 3
		items.add(new Item(null, "Early Childhood K - grade 3", null, null));
		// The header above is appended even when none of these packages resolve, so a section can
		// appear with no apps under it; call order here does not matter because the section is
		// sorted afterward.
		addPackageTo(tmp, "com.divmob.abchandwrittingactivity");
		addPackageTo(tmp, "com.teachersparadise.cursivewritingforkidshwtc");
		addPackageTo(tmp, "com.developandroid.android.animals");
		addPackageTo(tmp, "com.chambalgames.animals_sound_with_photos");
		addPackageTo(tmp, "com.audioboom");
		addPackageTo(tmp, "com.gameimax.babyhospital");
		addPackageTo(tmp, "com.gameiva.babylearninghumanbodyparts");
		addPackageTo(tmp, "com.xcodelab.babylearningcard.vegetables.en");
		addPackageTo(tmp, "com.sampledeveloper.sketchpad");
		addPackageTo(tmp, "com.oyster1525.games.clocktime");
		addPackageTo(tmp, "com.bravolang.spanish");
		addPackageTo(tmp, "com.doodletoy");
		addPackageTo(tmp, "com.papumba.android.learnenglis");
		addPackageTo(tmp, "com.intellijoy.pack.math.firstgrade");
		addPackageTo(tmp, "macos.howtodraw.drawings");
		addPackageTo(tmp, "com.KnowledgeAdventure.Preschool02Free");
		addPackageTo(tmp, "se.appfamily.animalpianofree");
		addPackageTo(tmp, "com.game.kidsmemory");
		addPackageTo(tmp, "com.nexstreaming.app.kinemasterfree");
		addPackageTo(tmp, "com.oki.numbers");
		addPackageTo(tmp, "biz.canisrigel.nurseryrhymes");
		addPackageTo(tmp, "me.pou.app");
		addPackageTo(tmp, "com.edubuzzkids.sightwords");
		addPackageTo(tmp, "com.eltkorea.smartphonics");
		addPackageTo(tmp, "com.socrative.teacher");
		addPackageTo(tmp, "name.sample.developer.tapeatalk");
		addPackageTo(tmp, "com.cga.telling.time.interactive.clock");

		// addAll copies the references into items, so clearing tmp afterward leaves the appended
		// entries in place.
		sortApps(tmp);
		items.addAll(tmp);
		tmp.clear();

		// Primary Grade 4 - 6
		items.add(new Item(null, "Primary Grade 4 - 6", null, null));
		// Some packages are listed in more than one section; each section is built separately, so
		// such an app shows once under each of them.
		addPackageTo(tmp, "com.audioboom");
		addPackageTo(tmp, "com.sampledeveloper.sketchpad");
		addPackageTo(tmp, "com.example.calculationtime");
		addPackageTo(tmp, "com.cupslice");
		addPackageTo(tmp, "photo.editor.photoeditor.photoeditorpro");
		addPackageTo(tmp, "com.raed.sketchbook");
		addPackageTo(tmp, "name.sample.developer.tapeatalk");

		sortApps(tmp);
		items.addAll(tmp);
		tmp.clear();

		// Other
		items.add(new Item(null, "Other", null, null));
		addPackageTo(tmp, "com.gamesdeveloper.games.puzzles");
		addPackageTo(tmp, "com.hssn.anatomy3dlite");
		addPackageTo(tmp, "third.grade.math.worksheets");
		addPackageTo(tmp, "com.absolutist.logiclyfree");
		addPackageTo(tmp, "com.oki.alphabetnew");
		addPackageTo(tmp, "com.baby.games");
		addPackageTo(tmp, "com.testsoup.android.test160");
		addPackageTo(tmp, "com.socratica.mobile.bones");
		addPackageTo(tmp, "com.chicco21.childrenshortstories");
		addPackageTo(tmp, "com.handlix.clarisketch");
		addPackageTo(tmp, "com.bitdefender.clueful");
		addPackageTo(tmp, "com.andromo.dev88207.app307847");
		addPackageTo(tmp, "com.dataviz.docstogo");
		addPackageTo(tmp, "edo.vithehoang.dragonfire");
		addPackageTo(tmp, "drumkit.freeapp");
		addPackageTo(tmp, "com.appsdesign.cheetahlite");
		addPackageTo(tmp, "com.estrongs.android.pop");
		addPackageTo(tmp, "com.EducationalPuzzlesLetters");
		addPackageTo(tmp, "com.maxlogix.englishgrammar");
		addPackageTo(tmp, "com.verbdeveloper.irverb");
		addPackageTo(tmp, "com.nikitadev.irregularverbs");
		addPackageTo(tmp, "com.mobdevs.english_letter_writing");
		addPackageTo(tmp, "com.englitquiz");
		addPackageTo(tmp, "com.dictionary.es");
		addPackageTo(tmp, "com.alaskajim.vocab3");
		addPackageTo(tmp, "com.mobdevs.english_writing_skills");
		addPackageTo(tmp, "com.asus.filemanager");
		addPackageTo(tmp, "boriol.grade.firstlite");
		addPackageTo(tmp, "flipboard.app");
		addPackageTo(tmp, "com.otherdeveloper.urevisefrenchgcse");
		addPackageTo(tmp, "com.geodeveloper.geothegame");
		addPackageTo(tmp, "com.softcraft.englishbible");
		addPackageTo(tmp, "kids.doodle.best.photo.apps");
		addPackageTo(tmp, "com.softfear.kidsongs");
		addPackageTo(tmp, "com.azwstudios.theholybible.kjv");
		addPackageTo(tmp, "com.westraw.letsdomath");
		addPackageTo(tmp, "com.mathduel2playersgame.mathgame");
		addPackageTo(tmp, "de.daboapps.mathematics");
		addPackageTo(tmp, "com.jordyland.multiplytable");
		addPackageTo(tmp, "com.myexample.o_level_biology");
		addPackageTo(tmp, "com.pearsoned.etext2he");
		addPackageTo(tmp, "photo.editor.photoeditor.photoeditorpro");
		addPackageTo(tmp, "com.udemy.android.sa.preziforeducators");
		addPackageTo(tmp, "com.NamcoNetworks.PuzzleQuest2Android");
		addPackageTo(tmp, "de.kargolabs.shiftlines");
		addPackageTo(tmp, "com.gamesdeveloper.games.sixthgrade");
		addPackageTo(tmp, "com.vocab.base");
		addPackageTo(tmp, "com.socrative.student");
		addPackageTo(tmp, "com.applab01.supernotes");
		addPackageTo(tmp, "com.gamesdeveloper.games.thirdgrade");
		addPackageTo(tmp, "com.scoompa.collagemaker.video");
		addPackageTo(tmp, "com.bestfreeapps.VideoMakerPro");
		addPackageTo(tmp, "com.xvideostudio.videoeditor");
		addPackageTo(tmp, "com.wodehouse.ui.call");
		addPackageTo(tmp, "com.gmpsoft.dlogic");
		addPackageTo(tmp, "com.animoto.android.videoslideshow");
		addPackageTo(tmp, "com.catfishanimationstudio.SkeletalSystemPreview");
		addPackageTo(tmp, "com.cgames.mathisfun");
		addPackageTo(tmp, "com.hssn.anatomyfree");
		addPackageTo(tmp, "com.gamesdeveloper.games.fourthgrade");
		addPackageTo(tmp, "com.budgestudios.ludorum.chuggington");
		addPackageTo(tmp, "com.videowhiz");
		

		sortApps(tmp);
		items.addAll(tmp);
		tmp.clear();
		
		
	}

	/**
	 * getLaunchIntentForPackage returns null when the package is not installed or has no launcher
	 * entry, and such packages are skipped. For a found package, the name and icon come from the
	 * activity the launch intent resolves to.
	 */
	private void addPackageTo(List<Item> tmp, String packageName) {
		PackageManager pm = context.getPackageManager();

		Intent launchIntent = pm.getLaunchIntentForPackage(packageName);
		if (launchIntent != null) {
			ResolveInfo ri = pm.resolveActivity(launchIntent, 0);
			String appName = ri.loadLabel(pm).toString();
			Drawable appIcon = ri.loadIcon(pm);
			tmp.add(new Item(packageName, null, appName, appIcon));
		}
	}

	/**
	 * Only app entries reach this list, each with an appName from loadLabel; headers, whose
	 * appName is null, go straight into items and are never compared.
	 */
	private void sortApps(List<Item> tmp) {
		// sort by app name, ignoring case
		Collections.sort(tmp, new Comparator<Item>() {
	      @Override
	      public int compare(Item lhs, Item rhs) {
	          // Case-insensitive: for "apple" and "Banana", apple sorts first, while a plain
	          // compareTo would put Banana first because uppercase letters order before lowercase.
	          return lhs.getAppName().compareToIgnoreCase(rhs.getAppName());
	      }
	      });
	}

	/**
	 * A header has only label set, with null packageName, appName and icon; an app entry has
	 * packageName, appName and icon set and a null label.
	 */
	public static class Item {
		private Drawable appIcon;
		private String label;
		private String packageName;
		private String appName;

		public Item(String packageName, String label, String appName, Drawable appIcon) {
			this.packageName = packageName;
			this.label = label;
			this.appName = appName;
			this.appIcon = appIcon;
		}

		public String getLabel() {
			return label;
		}

		public String getPackageName() {
			return packageName;
		}

		public String getAppName() {
			return appName;
		}

		public Drawable getAppIcon() {
			return appIcon;
		}
	}

}
