/*
 * Reads the most recent local Wikidata JSON dump and keeps, for every item that has an English
 * label, its label, its English Wikipedia title and the entity values of a fixed set of
 * properties, all in static maps. The dump must be fully processed through processItemDocument
 * before main reads those maps. main then writes the IDs and labels in dump order, computes each
 * item's transitive P279 closure, and writes one file per remaining property. Each of those files
 * has one line per input title, listing the closures of that item's values.
 */
package it.unimi.dsi.law.scratch;

import com.google.common.base.Charsets;

import it.unimi.dsi.fastutil.objects.Object2ObjectLinkedOpenHashMap;
import it.unimi.dsi.fastutil.objects.Object2ObjectOpenHashMap;
import it.unimi.dsi.fastutil.objects.ObjectArrayFIFOQueue;
import it.unimi.dsi.fastutil.objects.ObjectArrayList;
import it.unimi.dsi.fastutil.objects.ObjectOpenHashSet;
import it.unimi.dsi.logging.ProgressLogger;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.wikidata.wdtk.datamodel.interfaces.EntityDocumentProcessor;
import org.wikidata.wdtk.datamodel.interfaces.EntityIdValue;
import org.wikidata.wdtk.datamodel.interfaces.ItemDocument;
import org.wikidata.wdtk.datamodel.interfaces.MonolingualTextValue;
import org.wikidata.wdtk.datamodel.interfaces.PropertyDocument;
import org.wikidata.wdtk.datamodel.interfaces.SiteLink;
import org.wikidata.wdtk.datamodel.interfaces.Statement;
import org.wikidata.wdtk.datamodel.interfaces.StatementGroup;
import org.wikidata.wdtk.datamodel.interfaces.Value;
import org.wikidata.wdtk.datamodel.interfaces.ValueSnak;
import org.wikidata.wdtk.dumpfiles.DumpProcessingController;

public class WikidataExtractor implements EntityDocumentProcessor {

	/** Logger */
	private static final Logger LOGGER = LoggerFactory.getLogger(WikidataExtractor.class);

	/**
	 * Updated once per stored item; its logger also reports duplicate titles.
	 */
	private final ProgressLogger pl;

	/** The properties to be harvested from Wikidata. */
	private static final ObjectArrayList<String> properties = new ObjectArrayList<String>(new String[] { "P31", "P21", "P106", "P136", "P57", "P161", "P17", "P27", "P103", "P19", "P279" });

	/** Initial map size. */
	private static final int INITIAL_MAP_SIZE = 1 << 20;

	/** The main data structure of the entire collection: entity ID -> Map<String, List<EntityIdValue>>, where the string is a property ID,
	 * and each list is a list of entity IDs.
	 */
	private final static Object2ObjectLinkedOpenHashMap<EntityIdValue, Object2ObjectOpenHashMap<String, List<EntityIdValue>>> data = new Object2ObjectLinkedOpenHashMap<>(INITIAL_MAP_SIZE, 0.25f);

	/** A map from entity IDs to their English labels. */
	private final static Object2ObjectOpenHashMap<EntityIdValue, String> labels = new Object2ObjectOpenHashMap<>(INITIAL_MAP_SIZE, 0.25f);

	/** A map from page titles on Wikipedia to Wikidata IDs. */
	private final static Object2ObjectOpenHashMap<String, EntityIdValue> title2eiv = new Object2ObjectOpenHashMap<>(INITIAL_MAP_SIZE, 0.25f);

	/**
	 * Convenience method to process the most recent Wikidata JSON dump.
	 *
	 * The controller works in offline mode, so the dump must already be
	 * available locally.
	 *
	 * @param entityDocumentProcessor
	 * 		the object that will process the entity documents contained in the dump
	 */
	public static void processEntitiesFromWikidataDump(EntityDocumentProcessor entityDocumentProcessor) {
		DumpProcessingController dumpProcessingController = new DumpProcessingController("wikidatawiki");
		final boolean onlyCurrentRevisions = true;
		dumpProcessingController.registerEntityDocumentProcessor(entityDocumentProcessor, null, onlyCurrentRevisions);
		dumpProcessingController.setOfflineMode(true);
		// Runs offline, so the dump is read from local files and each current-revision entity is
		// passed to the registered processor.
		dumpProcessingController.processMostRecentJsonDump();
	}

	public static void main(String[] arg) throws IOException {
		final List<String> titles;
		// arg[0] holds one title per line, and that order fixes the line order of every property
		// file.
		try (FileInputStream titlesStream = new FileInputStream(arg[0])) {
			titles = IOUtils.readLines(titlesStream, Charsets.UTF_8);
		}
		final ProgressLogger pl = new ProgressLogger(LOGGER);

		pl.start("Parsing...");
		processEntitiesFromWikidataDump(new WikidataExtractor(pl));
		pl.done();

		// Write the list of all IDs
		PrintStream p = new PrintStream("ids", Charsets.UTF_8.name());
		for(EntityIdValue eiv : data.keySet()) p.println(eiv.getId());
		p.close();

		// Write the list of all items
		p = new PrintStream("items", Charsets.UTF_8.name());
		// labels and data are filled together in processItemDocument, so every key here has a
		// label.
		for(EntityIdValue eiv : data.keySet()) p.println(labels.get(eiv));
		p.close();

		// Transitive closure
		for(Map.Entry<EntityIdValue, Object2ObjectOpenHashMap<String, List<EntityIdValue>>> e : data.entrySet()) {
			EntityIdValue eiv = e.getKey();
			final Object2ObjectOpenHashMap<String, List<EntityIdValue>> map = e.getValue();
			final ObjectArrayFIFOQueue<EntityIdValue> queue = new ObjectArrayFIFOQueue<>();
			final ObjectOpenHashSet<EntityIdValue> seen = new ObjectOpenHashSet<EntityIdValue>(16, 0.25f); // No bloody tight packing
			queue.enqueue(eiv);
			seen.add(eiv);

			while(! queue.isEmpty()) {
				eiv = queue.dequeue();
				final Object2ObjectOpenHashMap<String, List<EntityIdValue>> eidMap = data.get(eiv);
				// Entities without an English label, or dropped as duplicate titles, have no
				// entry: they are kept in seen but not expanded.
				if (eidMap == null) continue;

				final List<EntityIdValue> superClassList = eidMap.get("P279");
				if (superClassList == null) continue;

				for (EntityIdValue s: superClassList) {
					if (seen.add(s)) queue.enqueue(s);
				}
			}

			// Stored under a key that is not a property ID, so the property loop below never
			// confuses it with harvested data.
			map.put("superclasses", new ObjectArrayList<>(seen));
		}

		for(String property: properties) {
			if (property.equals("P279")) continue;
			p = new PrintStream(property, Charsets.UTF_8.name());
			// An unknown title or missing item still prints an empty line, keeping each file
			// aligned with the titles file.
			for(String title: titles) {
				final EntityIdValue titleEiv = title2eiv.get(title);
				if (titleEiv != null) {
					final Object2ObjectOpenHashMap<String, List<EntityIdValue>> map = data.get(titleEiv);
					if (map != null) {
						final List<EntityIdValue> list = map.get(property);
						final ObjectOpenHashSet<EntityIdValue> result = new ObjectOpenHashSet<EntityIdValue>(16, 0.25f);

						if (list != null) {
							for (EntityIdValue e: list) {
								final Object2ObjectOpenHashMap<String, List<EntityIdValue>> eidMap = data.get(e);
								if (eidMap == null) continue;
								// Every entry in data received a "superclasses" list above, so for
								// a value e the result gains e plus all of e's transitive
								// superclasses.
								final List<EntityIdValue> superclasses = eidMap.get("superclasses");
								if (superclasses != null) result.addAll(superclasses);
							}
						}


						for(EntityIdValue f: result) {
							final String label = labels.get(f);
							// Labels are lowercased with spaces turned into underscores; an entity
							// without a label prints its raw ID.
							p.print(" " + (label == null ? f.getId() : label.toLowerCase().replace(' ', '_')));
						}
					}
				}

				p.println();
			}
			p.close();
		}
	}

 	public WikidataExtractor(ProgressLogger pl) {
		this.pl = pl;
	}

	private List<EntityIdValue> getEntityIdValueList(StatementGroup statementGroup) {
		// Keeps only statements whose main snak carries an entity ID value; other snak kinds and
		// non-entity values are skipped.
		final List<EntityIdValue> result = new ArrayList<>(statementGroup.getStatements().size());
		for(Statement s : statementGroup.getStatements()) {
			if (s.getClaim().getMainSnak() instanceof ValueSnak) {
				final Value v = ((ValueSnak) s.getClaim().getMainSnak()).getValue();
				if (v instanceof EntityIdValue) {
					result.add((EntityIdValue) v);
				}
			}
		}
		return result;
	}

	@Override
	public void processItemDocument(ItemDocument itemDocument) {
		final MonolingualTextValue monolingualTextValue = itemDocument.getLabels().get("en");
		// Items without an English label are ignored completely: they get no title, label or data
		// entry.
		if (monolingualTextValue == null) return;

		final Object2ObjectOpenHashMap<String, List<EntityIdValue>> map = new Object2ObjectOpenHashMap<>(16, 0.25f); // No bloody tight packing
		final String id = itemDocument.getEntityId().getId();

		// Associate all English titles with Wikidata ID
		final SiteLink siteLink = itemDocument.getSiteLinks().get("enwiki");
		if (siteLink != null) {
			final EntityIdValue oldEiv = title2eiv.get(siteLink.getPageTitle());
			if (oldEiv != null) {
				// On a repeated title the first mapping is kept and the new item is dropped before
				// anything about it is stored.
				pl.logger.warn("There are two pages with title " + siteLink.getPageTitle() + ", " + id + " and " + oldEiv.getId());
				return;
			}
			title2eiv.put(siteLink.getPageTitle(), itemDocument.getEntityId());
		}

		labels.put(itemDocument.getEntityId(), monolingualTextValue.getText());
		data.put(itemDocument.getEntityId(), map);

		// Only statement groups for the listed properties are kept, each as its list of entity
		// values.
		for (StatementGroup statementGroup : itemDocument.getStatementGroups()) {
			 if (properties.contains(statementGroup.getProperty().getId()))
				 map.put(statementGroup.getProperty().getId(), getEntityIdValueList(statementGroup));
		}

		// Progress counts only the items that were stored.
		pl.update();
	}

	/**
	 * Property documents contribute nothing.
	 */
	@Override
	public void processPropertyDocument(PropertyDocument propertyDocument) {}
}
