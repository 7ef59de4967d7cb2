package app.quiz

import android.content.Context
import java.util.ArrayList
import java.util.Locale

// Maps a topic name to its word list; "-" joins the lists of most topics.
// Every list except numbers and the alphabet is sorted by name, ignoring case.
fun wordsForTopic(pThis: Context, topicStr: String): ArrayList<Word>? {
		var list: ArrayList<Word>?
		when {
			// Matching ignores case, so lowercasing the constant does not change which input
			// matches; "colors", "Colors" and "COLORS" all pick this branch.
			topicStr.equals("Colors".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				// Each loader gets the caller's string with its casing unchanged, while the "-"
				// branch passes the capitalised names.
				list = loadTopicPapa(pThis, topicStr)
			}
			topicStr.equals("Numbers".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicWordsOne(pThis, topicStr)
			}
			topicStr.equals("Alphabet".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = getVocabulary(pThis, topicStr)
			}
			topicStr.equals("Animals".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = queryTopicItems(pThis, topicStr)
			}
			topicStr.equals("Fruits".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicSentences(pThis, topicStr)
			}
			topicStr.equals("Shapes".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicEntriesCopy(pThis, topicStr)
			}
			topicStr.equals("Food".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicPhrases(pThis, topicStr)
			}
			topicStr.equals("Drinks".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicCards(pThis, topicStr)
			}
			topicStr.equals("BodyParts".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicFoxtrot(pThis, topicStr)
			}
			topicStr.equals("Transport".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicEcho(pThis, topicStr)
			}
			topicStr.equals("ClothesAndAccessories".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicNovember(pThis, topicStr)
			}
			topicStr.equals("Sport".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = openVocabulary(pThis, topicStr)
			}
			topicStr.equals("Appliances".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicAlpha(pThis, topicStr)
			}
			topicStr.equals("Vegetables".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicGolf(pThis, topicStr)
			}
			topicStr.equals("Nature".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicContent(pThis, topicStr)
			}
			topicStr.equals("Verbs".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicIndia(pThis, topicStr)
			}
			topicStr.equals("Flowers".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicWords(pThis, topicStr)
			}
			topicStr.equals("Occupations".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicWordsTwo(pThis, topicStr)
			}
			topicStr.equals("Emotions".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicSet(pThis, topicStr)
			}
			topicStr.equals("School".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicWordsSeven(pThis, topicStr)
			}
			topicStr.equals("Places".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicWordsFour(pThis, topicStr)
			}
			topicStr.equals("Kitchen".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicPages(pThis, topicStr)
			}
			topicStr.equals("Insects".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicEntries2(pThis, topicStr)
			}
			topicStr.equals("Weather".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicKilo(pThis, topicStr)
			}
			topicStr.equals("Flags".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicRomeo(pThis, topicStr)
			}
			topicStr.equals("Bathroom".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicDelta(pThis, topicStr)
			}
			topicStr.equals("LivingRoom".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopics(pThis, topicStr)
			}
			topicStr.equals("Technology".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = queryTopicItemsAlt(pThis, topicStr)
			}
			topicStr.equals("Health".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicVerbs(pThis, topicStr)
			}
			topicStr.equals("Medicine".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicSet2(pThis, topicStr)
			}
			topicStr.equals("Christmas".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicOscar(pThis, topicStr)
			}
			topicStr.equals("DaysOfWeek".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicEntries(pThis, topicStr)
			}
			topicStr.equals("Months".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicPack(pThis, topicStr)
			}
			topicStr.equals("Easter".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicGroup(pThis, topicStr)
			}
			topicStr.equals("Halloween".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicNouns(pThis, topicStr)
			}
			topicStr.equals("Graduation".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicDialogs(pThis, topicStr)
			}
			topicStr.equals("Family".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicList(pThis, topicStr)
			}
			topicStr.equals("MusicalInstruments".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicData(pThis, topicStr)
			}
			topicStr.equals("HealthyBreakfast".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicAdjectives(pThis, topicStr)
			}
			topicStr.equals("SummerTime".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = fetchTopicItemsAlt(pThis, topicStr)
			}
			topicStr.equals("PartsOfHorse".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicWordsThree(pThis, topicStr)
			}
			topicStr.equals("Landmarks".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicSections(pThis, topicStr)
			}
			topicStr.equals("DailyRoutines".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicSierra(pThis, topicStr)
			}
			topicStr.equals("AncientEgypt".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicItems(pThis, topicStr)
			}
			topicStr.equals("AncientGreece".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = fetchTopicItems(pThis, topicStr)
			}
			topicStr.equals("SolarSystem".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadVocabularyList(pThis, topicStr)
			}
			topicStr.equals("FairyTales".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicFairyTales(pThis, topicStr)
			}
			topicStr.equals("PrepositionsOfPlace".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicWordsSix(pThis, topicStr)
			}
			topicStr.equals("ChildrenBedroom".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicJuliet(pThis, topicStr)
			}
			topicStr.equals("CleaningSupplies".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicLima(pThis, topicStr)
			}
			topicStr.equals("Containers".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicQuebec(pThis, topicStr)
			}
			topicStr.equals("SpecialEvents".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = fetchVocabulary(pThis, topicStr)
			}
			topicStr.equals("Stationery".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicItemsAlt(pThis, topicStr)
			}
			topicStr.equals("Tools".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicBravo(pThis, topicStr)
			}
			topicStr.equals("Landform".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicCards2(pThis, topicStr)
			}
			topicStr.equals("Camping".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicHotel(pThis, topicStr)
			}
			topicStr.equals("Winter".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicMike(pThis, topicStr)
			}
			topicStr.equals("Plants".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicWordsFive(pThis, topicStr)
			}
			topicStr.equals("SeaAnimals".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicEntries3(pThis, topicStr)
			}
			topicStr.equals("Toys".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadTopicCharlie(pThis, topicStr)
			}
			topicStr.equals("Shops".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = loadVocabulary(pThis, topicStr)
			}
			topicStr.equals("AmusementPark".toLowerCase(Locale.ROOT), ignoreCase = true) -> {
				list = readVocabulary(pThis, topicStr)
			}
			// "-" is the combined topic. It merges most single topics but not Alphabet, Shops,
			// AmusementPark, HealthyBreakfast, SummerTime, PartsOfHorse or PrepositionsOfPlace.
			topicStr.equals("-", ignoreCase = true) -> {
				// Numbers is loaded first because its list is the one every later list is appended
				// to. Its return value is used directly with addAll, so this loader must not
				// return null.
				list = loadTopicWordsOne(pThis, "Numbers")
				// The order of these appends shows in the result only among words whose names are
				// equal ignoring case. The merged list is sorted afterwards and the sort is
				// stable, so such ties keep this order. Duplicates across topics are kept, not
				// merged.
				list.addAll(loadTopicEntriesCopy(pThis, "Shapes"))
				list.addAll(loadTopicPapa(pThis, "Colors"))
				list.addAll(loadTopicFoxtrot(pThis, "BodyParts"))
				list.addAll(queryTopicItems(pThis, "Animals"))
				list.addAll(loadTopicEntries2(pThis, "Insects"))
				list.addAll(loadTopicSet(pThis, "Emotions"))
				list.addAll(loadTopicSentences(pThis, "Fruits"))
				list.addAll(loadTopicPhrases(pThis, "Food"))
				list.addAll(loadTopicCards(pThis, "Drinks"))
				list.addAll(loadTopicGolf(pThis, "Vegetables"))
				list.addAll(loadTopicContent(pThis, "Nature"))
				list.addAll(loadTopicWords(pThis, "Flowers"))
				list.addAll(loadTopicEcho(pThis, "Transport"))
				list.addAll(loadTopicNovember(pThis, "ClothesAndAccessories"))
				list.addAll(openVocabulary(pThis, "Sport"))
				list.addAll(loadTopicAlpha(pThis, "Appliances"))
				list.addAll(loadTopicDelta(pThis, "Bathroom"))
				list.addAll(loadTopics(pThis, "LivingRoom"))
				list.addAll(loadTopicIndia(pThis, "Verbs"))
				list.addAll(loadTopicWordsTwo(pThis, "Occupations"))
				list.addAll(loadTopicWordsSeven(pThis, "School"))
				list.addAll(loadTopicDialogs(pThis, "Graduation"))
				list.addAll(loadTopicWordsFour(pThis, "Places"))
				list.addAll(loadTopicPages(pThis, "Kitchen"))
				list.addAll(loadTopicKilo(pThis, "Weather"))
				list.addAll(loadTopicRomeo(pThis, "Flags"))
				list.addAll(queryTopicItemsAlt(pThis, "Technology"))
				list.addAll(loadTopicVerbs(pThis, "Health"))
				list.addAll(loadTopicSet2(pThis, "Medicine"))
				list.addAll(loadTopicOscar(pThis, "Christmas"))
				list.addAll(loadTopicEntries(pThis, "DaysOfWeek"))
				list.addAll(loadTopicPack(pThis, "Months"))
				list.addAll(loadTopicGroup(pThis, "Easter"))
				list.addAll(loadTopicNouns(pThis, "Halloween"))
				list.addAll(loadTopicList(pThis, "Family"))
				list.addAll(loadTopicSections(pThis, "Landmarks"))
				list.addAll(loadTopicData(pThis, "MusicalInstruments"))
				list.addAll(loadTopicSierra(pThis, "DailyRoutines"))
				list.addAll(loadTopicItems(pThis, "AncientEgypt"))
				list.addAll(fetchTopicItems(pThis, "AncientGreece"))
				list.addAll(loadVocabularyList(pThis, "SolarSystem"))
				list.addAll(loadTopicFairyTales(pThis, "FairyTales"))
				list.addAll(loadTopicJuliet(pThis, "ChildrenBedroom"))
				list.addAll(loadTopicLima(pThis, "CleaningSupplies"))
				list.addAll(loadTopicQuebec(pThis, "Containers"))
				list.addAll(fetchVocabulary(pThis, "SpecialEvents"))
				list.addAll(loadTopicItemsAlt(pThis, "Stationery"))
				list.addAll(loadTopicBravo(pThis, "Tools"))
				list.addAll(loadTopicCards2(pThis, "Landform"))
				list.addAll(loadTopicHotel(pThis, "Camping"))
				list.addAll(loadTopicMike(pThis, "Winter"))
				list.addAll(loadTopicWordsFive(pThis, "Plants"))
				list.addAll(loadTopicEntries3(pThis, "SeaAnimals"))
				list.addAll(loadTopicCharlie(pThis, "Toys"))
			}
			else -> {
				// An unknown topic name leaves the list null here.
				list = null
			}
		}

		// Numbers and Alphabet keep the order their loaders return, so counting and letter order
		// are not replaced by alphabetical order. "-" contains numbers but is still sorted as a
		// whole.
		if (!topicStr.equals("Numbers".toLowerCase(Locale.ROOT), ignoreCase = true) &&
				!topicStr.equals("Alphabet".toLowerCase(Locale.ROOT), ignoreCase = true)) {
			// Names are lowercased with Locale.ROOT so the order does not depend on the device
			// language; for example, a Turkish locale would otherwise map "I" to a dotless "ı" and
			// change where words land. The sort makes a new ArrayList rather than sorting the
			// loader's list in place.
			list = ArrayList(list!!.sortedWith(Comparator { word1: Word, word2: Word -> compareValues(word1.getName().toLowerCase(Locale.ROOT), word2.getName().toLowerCase(Locale.ROOT)) }))
		}
		// The returned list is the loader's own list only for Numbers and Alphabet; every other
		// topic gets a sorted copy.
		return list
	}
