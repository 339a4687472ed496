/*
 * Converts person attributes (marriage status, blood type, constellation, sex, birth pet) to and
 * from small integer codes, with one static method for each type and direction. Codes start at 1,
 * and each int-to-enum method inverts its enum-to-int partner for every listed constant, so
 * parsePetToInt(parseIntToPet(5)) goes through Dragon and yields 5. Code 0 means no value: the
 * enum-to-int methods return 0 for null or a constant without a case, and the int-to-enum methods
 * turn unknown codes into null or an Unknown-style constant, depending on the type.
 */
package com.ralrovik.ums.utils;

import com.ralrovik.ums.base.Person;

public class ParseBetweenIntAndOther {

	/**
	 * Codes 1 to 4 run Single, Dating, Engaged, Married; any other value, including the 0 from
	 * parseMarrageToInt, falls back to Unkown, so the result is never null.
	 */
	public static Person.MarriageStatus parseIntToMarrage(int id) {
		Person.MarriageStatus marr;
		switch (id) {
		case 1:
			marr = Person.MarriageStatus.Single;
			break;
		case 2:
			marr = Person.MarriageStatus.Dating;
			break;
		case 3:
			marr = Person.MarriageStatus.Engaged;
			break;
		case 4:
			marr = Person.MarriageStatus.Married;
			break;
		default:
			marr = Person.MarriageStatus.Unkown;
			break;
		}
		return marr;
	}

	/**
	 * Unlike the marriage and sex parsers, an out-of-range code such as 0 or 5 yields null here,
	 * so callers must null-check the result.
	 */
	public static Person.BloodType parseIntToBlood(int id) {
		Person.BloodType blood;
		switch (id) {
		case 1:
			blood = Person.BloodType.BloodType_A;
			break;

		case 2:
			blood = Person.BloodType.BloodType_B;
			break;
		case 3:
			blood = Person.BloodType.BloodType_AB;
			break;
		case 4:
			blood = Person.BloodType.BloodType_O;
			break;
		default:
			blood = null;
			break;

		}
		return blood;
	}

	/**
	 * Codes follow zodiac order from Aries = 1, so 10 gives Capricorn and 12 gives Fische;
	 * anything outside 1 to 12 gives null.
	 */
	public static Person.Constellation parseIntToConstellation(int id) {
		Person.Constellation constel;
		switch (id) {
		case 1:
			constel = Person.Constellation.Aries;
			break;
		case 2:
			constel = Person.Constellation.Taurus;
			break;
		case 3:
			constel = Person.Constellation.Gemini;
			break;
		case 4:
			constel = Person.Constellation.Cancer;
			break;
		case 5:
			constel = Person.Constellation.Leo;
			break;
		case 6:
			constel = Person.Constellation.Virgo;
			break;
		case 7:
			constel = Person.Constellation.Libra;
			break;
		case 8:
			constel = Person.Constellation.Scorpio;
			break;
		case 9:
			constel = Person.Constellation.Sagittarius;
			break;
		case 10:
			constel = Person.Constellation.Capricorn;
			break;
		case 11:
			constel = Person.Constellation.Aquarius;
			break;
		case 12:
			constel = Person.Constellation.Fische;
			break;
		default:
			constel = null;
			break;
		}
		return constel;
	}

	/**
	 * 1 is Female and 2 is Male, matching parseSexToInt; every other code gives Unknown, never
	 * null.
	 */
	public static Person.Sex parseIntToSex(int id) {
		Person.Sex sex;
		switch (id) {
		case 1:
			sex = Person.Sex.Female;
			break;
		case 2:
			sex = Person.Sex.Male;
			break;
		default:
			sex = Person.Sex.Unknown;

		}
		return sex;
	}

	/**
	 * Codes follow the twelve-animal cycle from Rat = 1 to Boar = 12; any other code returns null.
	 */
	public static Person.BirthPet parseIntToPet(int id) {
		Person.BirthPet pet;
		switch (id) {
		case 1:
			pet = Person.BirthPet.Rat;
			break;
		case 2:
			pet = Person.BirthPet.Ox;
			break;
		case 3:
			pet = Person.BirthPet.Tiger;
			break;
		case 4:
			pet = Person.BirthPet.Hare;
			break;
		case 5:
			pet = Person.BirthPet.Dragon;
			break;
		case 6:
			pet = Person.BirthPet.Snake;
			break;
		case 7:
			pet = Person.BirthPet.Horse;
			break;
		case 8:
			pet = Person.BirthPet.Sheep;
			break;
		case 9:
			pet = Person.BirthPet.Monkey;
			break;
		case 10:
			pet = Person.BirthPet.Cock;
			break;
		case 11:
			pet = Person.BirthPet.Dog;
			break;
		case 12:
			pet = Person.BirthPet.Boar;
			break;
		default:
			pet = null;
			break;
		}
		return pet;

	}

	/**
	 * Null and any constant without a case, such as Unkown, both return 0, which parseIntToMarrage
	 * maps back to Unkown.
	 */
	public static int parseMarrageToInt(Person.MarriageStatus marr) {
		int status = 0;

		if (marr == null) {
			return status;
		}

		switch (marr) {
		case Single:
			status = 1;
			break;
		case Dating:
			status = 2;
			break;
		case Engaged:
			status = 3;
			break;
		case Married:
			status = 4;
			break;

		}

		return status;

	}

	public static int parseBloodToInt(Person.BloodType blood) {
		int status = 0;
		if (blood == null) {
			return status;
		}
		switch (blood) {
		case BloodType_A:
			status = 1;
			break;
		case BloodType_B:
			status = 2;
			break;
		case BloodType_AB:
			status = 3;
			break;
		case BloodType_O:
			status = 4;
			break;

		}
		return status;
	}

	public static int parsePetToInt(Person.BirthPet pet) {
		int status = 0;
		if (pet == null) {
			return status;
		}
		switch (pet) {
		case Rat:
			status = 1;
			break;
		case Ox:
			status = 2;

			break;
		case Tiger:
			status = 3;

			break;
		case Hare:
			status = 4;

			break;
		case Dragon:
			status = 5;

			break;
		case Snake:
			status = 6;

			break;
		case Horse:
			status = 7;

			break;
		case Sheep:
			status = 8;

			break;
		case Monkey:
			status = 9;

			break;
		case Cock:
			status = 10;

			break;
		case Dog:
			status = 11;

			break;
		case Boar:
			status = 12;

			break;
		}
		return status;

	}

	/**
	 * The cases are listed out of order, but the numbers match parseIntToConstellation, e.g.
	 * Capricorn is 10 both ways; null gives 0.
	 */
	public static int parseConstellationToInt(Person.Constellation constel) {

		int c = 0;
		if (constel == null) {
			return c;
		}
		switch (constel) {
		case Capricorn:
			c = 10;
			break;
		case Aquarius:
			c = 11;
			break;
		case Fische:
			c = 12;
			break;
		case Aries:
			c = 1;
			break;
		case Taurus:
			c = 2;
			break;
		case Gemini:
			c = 3;
			break;
		case Cancer:
			c = 4;
			break;
		case Leo:
			c = 5;
			break;
		case Virgo:
			c = 6;
			break;
		case Libra:
			c = 7;
			break;
		case Scorpio:
			c = 8;
			break;
		case Sagittarius:
			c = 9;
			break;

		}
		return c;

	}

	/**
	 * Female is 1 and Male is 2; null and Unknown both give 0, which parseIntToSex maps back to
	 * Unknown.
	 */
	public static int parseSexToInt(Person.Sex sex) {
		int gender = 0;
		if (sex == null) {
			return gender;
		}
		switch (sex) {
		case Male:
			gender = 2;
			break;
		case Female:
			gender = 1;
			break;
		}
		return gender;
	}
}
