/*
 * SQL text for a set of SQLite tables, kept as string constants built by joining shared fragments.
 * For most tables there is a CREATE TABLE and often a CREATE INDEX on aa; both use IF NOT EXISTS,
 * so they can run on every start. There are also inserts, paged reads of rows whose ff is 0,
 * updates that set ff to 1, and deletes. Every ? is bound by position, so callers must bind values
 * in the order they appear in the text. Constants holding %s need String.format to insert a
 * comparison operator before they are prepared.
 */
package com.normezo.sdk;

final class SqlStatements {
    /**
     * Joining a String with the char '*' appends the character, giving " SELECT *"; the leading
     * space lets it follow other text directly.
     */
    private static final String selectAllPrefix = " SELECT " + '*';
    /**
     * In SQLite "LIMIT x, y" reads x as the offset and y as the row count, so the first bound
     * value skips rows and the second caps them; binding 20 then 10 returns rows 21 to 30. The
     * casts let values bound as text act as integers.
     */
    private static final String limitOffsetClause = " LIMIT " + " cast(? as integer) " + ',' + " cast(? as integer) ";
    /**
     * Every ff column is created with no value or 0, and inserts store 0; this clause moves a row
     * to 1, which removes it from the paged selects that filter on flagFalseClause.
     */
    static final String setFlagTrueClause = " SET " + "ff" + "=1";
    static final String aaEqualsParam = "aa" + "=?";
    static final String whereBbParam = " WHERE " + "bb" + "=?";
    static final String flagFalseClause = "ff" + "=0";
    /**
     * Expands to " SET ff=1 WHERE bb=?", so the one parameter is the row's bb value.
     */
    static final String setFlagWhereBb = setFlagTrueClause + " WHERE bb=?";
    /**
     * Index names are the table name with "IS" appended and no separator, giving TR8IS here.
     */
    static final String createIndexTr8 = "CREATE INDEX IF NOT EXISTS " + "TR8" + "IS" + " ON " + "TR8" + '(' + "aa" + ')';
    /**
     * Bind a first and aa second, following their order in the text.
     */
    static final String selectBbByA = " SELECT bb FROM TR8 WHERE a=? AND " + aaEqualsParam;
    static final String selectBbByAAndC = " SELECT bb FROM TR8 WHERE a=? AND c=? AND " + aaEqualsParam;
    static final String deleteTr8ById = "DELETE FROM TR8" + whereBbParam;
    /**
     * bb is given as null; because bb is INTEGER PRIMARY KEY AUTOINCREMENT, SQLite assigns the
     * next id. The five parameters are aa, a, b, c and cc, and ff starts at 0.
     */
    static final String insertTr8 = "INSERT INTO " + "TR8" + '(' + "aa" + ',' + "a" + ',' + "b" + ',' + "bb" + ',' + "c" + ',' + "cc" + ',' + "ff" + ')' + " VALUES " + '(' + "?,?,?,null,?,?,0" + ')';
    /**
     * Parameters are aa, then the offset, then the row count. There is no ORDER BY, so the order
     * of pages depends on SQLite.
     */
    static final String selectTr8Page = selectAllPrefix + " FROM TR8 WHERE " + aaEqualsParam + " AND " + flagFalseClause + limitOffsetClause;
    static final String createTableTr8 = "CREATE TABLE IF NOT EXISTS " + "TR8" + " (" + "bb" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "a" + " TEXT," + "b" + " TEXT," + "c" + " TEXT," + "aa" + " TEXT," + "cc" + " INTEGER ," + "ff" + " INTEGER " + ')';
    static final String updateTr8Flag = "UPDATE TR8" + setFlagWhereBb;
    static final String selectTr7Page = selectAllPrefix + " FROM TR7 WHERE " + aaEqualsParam + " AND " + flagFalseClause + limitOffsetClause;
    /**
     * Bind aa, bb, dd, cc and ee. bb is the TEXT primary key of TR7, so inserting a bb that
     * already exists fails with a constraint error.
     */
    static final String insertTr7 = "INSERT INTO " + "TR7" + '(' + "aa" + ',' + "bb" + ',' + "dd" + ',' + "cc" + ',' + "ee" + ',' + "ff" + ')' + " VALUES " + '(' + "?,?,?,?,?,0" + ')';
    static final String deleteTr7 = "DELETE FROM TR7" + whereBbParam;
    static final String createTableTr7 = "CREATE TABLE IF NOT EXISTS " + "TR7" + " (" + "bb" + " TEXT PRIMARY KEY," + "aa" + " TEXT," + "ee" + " TEXT," + "dd" + " INTEGER ," + "cc" + " INTEGER ," + "ff" + " INTEGER " + ')';
    static final String createIndexTr7 = "CREATE INDEX IF NOT EXISTS " + "TR7" + "IS" + " ON " + "TR7" + '(' + "aa" + ')';
    /**
     * Unlike the unordered page queries, rows are sorted by cc ascending before LIMIT is applied,
     * so consecutive offsets step through a stable order.
     */
    static final String selectTr6Page = selectAllPrefix + " FROM TR6 WHERE " + aaEqualsParam + " AND " + flagFalseClause + " ORDER BY cc ASC " + limitOffsetClause;
    /**
     * Returns every TR6 row for the aa value, including rows already flagged, with no limit.
     */
    static final String selectTr6Ordered = selectAllPrefix + " FROM TR6 WHERE " + aaEqualsParam + " ORDER BY cc ASC " ;
    static final String deleteTr6 = "DELETE FROM TR6" + whereBbParam;
    static final String insertTr6 = "INSERT INTO " + "TR6" + '(' + "aa" + ',' + "bb" + ',' + "dd" + ',' + "cc" + ',' + "ee" + ',' + "e" + ',' + "ff" + ')' + " VALUES " + '(' + "?,?,?,?,?,?,0" + ')';
    static final String createIndexTr6 = "CREATE INDEX IF NOT EXISTS " + "TR6" + "IS" + " ON " + "TR6" + '(' + "aa" + ')';
    static final String createTableTr6 = "CREATE TABLE IF NOT EXISTS " + "TR6" + " (" + "bb" + " TEXT PRIMARY KEY," + "aa" + " TEXT," + "ee" + " TEXT," + "dd" + " INTEGER ," + "cc" + " INTEGER ," + "e" + " INTEGER ," + "ff" + " INTEGER " + ')';
    /**
     * A fragment for LIKE matching: the second value can hold % or _ wildcards.
     */
    static final String aaAndALike = aaEqualsParam + " AND a LIKE ?";
    static final String selectTr5Page = selectAllPrefix + " FROM TR5 WHERE " + aaEqualsParam + " AND " + flagFalseClause + " ORDER BY c ASC " + limitOffsetClause;
    static final String selectBByG = " SELECT b FROM TR5 WHERE " + aaEqualsParam + " AND g=?";
    static final String selectAByDuration = " SELECT a FROM TR5 WHERE " + aaEqualsParam + " AND ((d<>0 AND d-c%s " + "cast(? as integer) " + ") OR (d=0 AND " + " cast(? as integer) " + "-c%s " + "cast(? as integer) " + ")) AND a%s?";
    /**
     * The single %s is filled with the operator that compares a to the second parameter.
     */
    static final String selectAByOp = " SELECT a FROM TR5 WHERE " + aaEqualsParam + " AND a%s?";
    /**
     * Returns rows for aa whose c is at least the bound integer.
     */
    static final String selectAcdfiFromC = " SELECT a,c,d,f,i FROM TR5 WHERE " + aaEqualsParam + " AND c>=" + " cast(? as integer) ";
    /**
     * Returns each non-null g value for aa once.
     */
    static final String selectDistinctG = " SELECT  DISTINCT g FROM TR5 WHERE " + aaEqualsParam + " AND g IS NOT NULL ";
    static final String selectRangeSpan = " SELECT ifnull(max(d) - min(c),0) FROM ( SELECT ifnull(min(c),0)  as c,d FROM TR5 WHERE " + aaEqualsParam + " AND a LIKE ? UNION  SELECT ifnull(max(c),0)  as c, case when d<>0 then d when d=0 then ? end as d FROM TR5 WHERE " + aaEqualsParam + " AND a LIKE ?)";
    static final String deleteTr5ByB = "DELETE FROM " + "TR5" + " WHERE " + "b" + "=?";
    /**
     * TR5 is keyed by its integer b, so the flag is set by b rather than by bb as in most other
     * tables.
     */
    static final String updateTr5Flag = "UPDATE TR5" + setFlagTrueClause + " WHERE b=?";
    /**
     * b is null so SQLite assigns it, and ff is fixed at 0. Nine parameters follow in the order a,
     * aa, c, d, e, f, g, h, i.
     */
    static final String insertTr5 = "INSERT INTO " + "TR5" + '(' + "b" + ',' + "a" + ',' + "aa" + ',' + "c" + ',' + "d" + ',' + "e" + ',' + "f" + ',' + "g" + ',' + "ff" + ',' + "h" + ',' + "i" + ')' + " VALUES " + '(' + "null,?,?,?,?,?,?,?,0,?,?" + ')';
    /**
     * Bind the new d, then i, then aa.
     */
    static final String updateTr5DByI = "UPDATE TR5 SET d=? WHERE i=? AND " + aaEqualsParam;
    /**
     * c and d default to 0, which selectRangeSpan and selectAByDuration rely on to tell apart rows
     * with no d.
     */
    static final String createTableTr5 = "CREATE TABLE IF NOT EXISTS " + "TR5" + '(' + "b" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "a" + " TEXT," + "aa" + " TEXT," + "c" + " INTEGER DEFAULT 0," + "d" + " INTEGER DEFAULT 0," + "e" + " INTEGER ," + "f" + " INTEGER ," + "g" + " TEXT," + "ff" + " INTEGER ," + "h" + " INTEGER ," + "i" + " TEXT" + ')';
    static final String createIndexTr5 = "CREATE INDEX IF NOT EXISTS " + "TR5" + "IS" + " ON " + "TR5" + '(' + "aa" + ')';
    static final String selectTr2Page = selectAllPrefix + " FROM TR2 WHERE " + aaEqualsParam + " AND " + flagFalseClause + limitOffsetClause;
    static final String insertTr2 = "INSERT INTO " + "TR2" + '(' + "aa" + ',' + "bb" + ',' + "dd" + ',' + "cc" + ',' + "ee" + ',' + "ff" + ')' + " VALUES " + '(' + "?,?,?,?,?,0" + ')';
    static final String deleteTr2 = "DELETE FROM TR2" + whereBbParam;
    static final String createTableTr2 = "CREATE TABLE IF NOT EXISTS " + "TR2" + '(' + "bb" + " TEXT PRIMARY KEY," + "aa" + " TEXT," + "ee" + " TEXT," + "dd" + " INTEGER ," + "cc" + " INTEGER ," + "ff" + " INTEGER " + ')';
    static final String createIndexTr2 = "CREATE INDEX IF NOT EXISTS " + "TR2" + "IS" + " ON " + "TR2" + '(' + "aa" + ')';
    /**
     * a is INTEGER PRIMARY KEY without AUTOINCREMENT and insertTr3 supplies it, so callers choose
     * the key. Inserting an existing a fails.
     */
    static final String createTableTr3 = "CREATE TABLE IF NOT EXISTS " + "TR3" + " (" + "a" + " INTEGER PRIMARY KEY," + "b" + " INTEGER ," + "c" + " INTEGER ," + "e" + " INTEGER ," + "aa" + " TEXT," + "d" + " INTEGER ," + "f" + " TEXT," + "g" + " INTEGER ," + "h" + " INTEGER ," + "bb" + " TEXT," + "i" + " INTEGER ," + "j" + " TEXT," + "k" + " INTEGER ," + "l" + " INTEGER ," + "m" + " TEXT," + "n" + " TEXT," + "o" + " INTEGER DEFAULT 0," + "p" + " TEXT," + "ff" + " INTEGER DEFAULT 0" + ')';
    static final String selectAllTr3 = selectAllPrefix + " FROM TR3";
    /**
     * Shared by the TR3 statements; the cast lets a key bound as text match the integer column.
     */
    private static final String whereAEquals = " WHERE " + "a" + '=' + " cast(? as integer) ";
    static final String selectTr3ByA = selectAllTr3 + whereAEquals;
    static final String selectTr3ByFlag = selectAllTr3 + " WHERE " + flagFalseClause;
    /**
     * Column b is not listed and stays null. Seventeen values are bound, from a to p, and ff is
     * written as 0.
     */
    static final String insertTr3 = "INSERT INTO " + "TR3" + '(' + "a" + ',' + "c" + ',' + "e" + ',' + "aa" + ',' + "d" + ',' + "f" + ',' + "g" + ',' + "h" + ',' + "bb" + ',' + "i" + ',' + "j" + ',' + "k" + ',' + "l" + ',' + "m" + ',' + "n" + ',' + "o" + ',' + "p" + ',' + "ff" + ')' + " VALUES " + '(' + "?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0" + ')';
    /**
     * Bind sixteen values in SET order, then a. Every full update sets ff back to 0, so a changed
     * row shows up again in selectTr3ByFlag.
     */
    static final String updateTr3Full = "UPDATE TR3 SET c=?,e=?,aa=?,d=?,f=?,g=?,h=?,bb=?,i=?,j=?,k=?,l=?,m=?,n=?,o=?,p=?,ff=0" + whereAEquals;
    /**
     * Bind d, g, k, then a. Like the full update, it clears ff.
     */
    static final String updateTr3Partial = "UPDATE TR3 SET d=?,g=?,k=?,ff=0" + whereAEquals;
    /**
     * Despite the name, it filters on aa only and returns rows whatever their ff is.
     */
    static final String selectTr3ByB = selectAllTr3 + " WHERE " + aaEqualsParam;
    /**
     * ff becomes 1 only if d and k still equal the bound values. A row whose d or k was changed by
     * an update after it was read keeps ff at 0. Bind a, d, k.
     */
    static final String updateTr3Flag = "UPDATE TR3 SET ff=1" + whereAEquals + " AND d= cast(? as integer)  AND k= cast(? as integer) ";
    /**
     * TR9 has no primary key, so identical rows can exist side by side. Most integer columns
     * default to 0 and p is REAL.
     */
    static final String createTableTr9 = "CREATE TABLE IF NOT EXISTS " + "TR9" + '(' + "a" + " INTEGER ," + "c" + " INTEGER DEFAULT 0," + "d" + " INTEGER ," + "b" + " TEXT," + "i" + " INTEGER DEFAULT 0," + "j" + " INTEGER DEFAULT 0," + "k" + " INTEGER DEFAULT 0," + "l" + " INTEGER DEFAULT 0," + "m" + " INTEGER DEFAULT 0," + "n" + " TEXT," + "o" + " INTEGER DEFAULT 0," + "p" + " REAL DEFAULT 0 ," + "r" + " INTEGER DEFAULT 0," + "s" + " INTEGER DEFAULT 0," + "t" + " INTEGER DEFAULT 0" + ')';
    static final String selectTr10Page = selectAllPrefix + " FROM TR10 WHERE " + aaEqualsParam + " AND " + flagFalseClause + limitOffsetClause;
    static final String insertTr10 = "INSERT INTO " + "TR10" + '(' + "aa" + ',' + "c" + ',' + "b" + ',' + "cc" + ',' + "ee" + ',' + "bb" + ',' + "ff" + ')' + " VALUES " + '(' + "?,?,?,?,?,?,0" + ')';
    static final String deleteTr10 = "DELETE FROM TR10" + whereBbParam;
    static final String createTableTr10 = "CREATE TABLE IF NOT EXISTS " + "TR10" + '(' + "c" + " INTEGER ," + "cc" + " INTEGER ," + "b" + " TEXT," + "ee" + " TEXT," + "bb" + " TEXT," + "aa" + " TEXT," + "ff" + " INTEGER " + ')';
    static final String createIndexTr10 = "CREATE INDEX IF NOT EXISTS " + "TR10" + "IS" + " ON " + "TR10" + '(' + "aa" + ')';
    /**
     * Two %s slots set the operators for b and for c. Bind aa, the b value, then the integer for
     * c.
     */
    static final String countTr10Range = " SELECT  count(aa) FROM TR10 WHERE " + aaEqualsParam + " AND b%s? AND c%s" + " cast(? as integer) ";
    /**
     * Bind the new c first, then aa.
     */
    static final String updateTr1C = "UPDATE TR1 SET c=? WHERE " + aaEqualsParam;
    /**
     * aa is the TEXT primary key, so TR1 holds at most one row per aa. d defaults to a quoted text
     * literal, and f and g default to 0.
     */
    static final String createTableTr1 = "CREATE TABLE IF NOT EXISTS " + "TR1" + '(' + "aa" + " TEXT PRIMARY KEY," + "a" + " INTEGER ," + "b" + " INTEGER ," + "c" + " INTEGER ," + "d" + " TEXT" + " DEFAULT \"" + "1.0.28" + "\"," + "e" + " INTEGER ," + "f" + " INTEGER DEFAULT 0," + "g" + " INTEGER DEFAULT 0" + ')';
    static final String deleteTr1ByB = "DELETE FROM TR1 WHERE " + aaEqualsParam;

    /**
     * Used by the TR12 statements, which read and delete all rows that share one c value at once.
     */
    private static final String whereCEquals = " WHERE " + "c" + '=' + " cast(? as integer) ";
    static final String selectTr12ByC = selectAllPrefix + " FROM TR12" + whereCEquals;
    static final String deleteTr12ByC = "DELETE FROM TR12" + whereCEquals;
    static final String insertTr12 = "INSERT INTO " + "TR12" + '(' + "a" + ',' + "b" + ',' + "c" + ',' + "d" + ')' + " VALUES " + '(' + "?,?,?,?" + ')';
    /**
     * d has no declared type, so SQLite stores whatever type is bound.
     */
    static final String createTableTr12 = "CREATE TABLE IF NOT EXISTS " + "TR12" + '(' + "b" + " TEXT," + "a" + " INTEGER ," + "c" + " INTEGER ," + "d" + ')';
    static final String selectTr13Page = selectAllPrefix + " FROM TR13 WHERE " + aaEqualsParam + " AND " + flagFalseClause + limitOffsetClause;
    /**
     * Bind aa, bb, dd, cc, a, b and ee; ff starts at 0.
     */
    static final String insertTr13 = "INSERT INTO " + "TR13" + '(' + "aa" + ',' + "bb" + ',' + "dd" + ',' + "cc" + ',' + "a" + ',' + "b" + ',' + "ee" + ',' + "ff" + ')' + " VALUES " + '(' + "?,?,?,?,?,?,?,0" + ')';
    static final String deleteTr13 = "DELETE FROM TR13" + whereBbParam;
    static final String createTableTr13 = "CREATE TABLE IF NOT EXISTS " + "TR13" + '(' + "bb" + " TEXT PRIMARY KEY," + "aa" + " TEXT," + "ee" + " TEXT," + "dd" + " INTEGER ," + "a" + " INTEGER ," + "b" + " INTEGER ," + "cc" + " INTEGER ," + "ff" + " INTEGER " + ')';
    static final String createIndexTr13 = "CREATE INDEX IF NOT EXISTS " + "TR13" + "IS" + " ON " + "TR13" + '(' + "aa" + ')';

    /**
     * Finds its targets through TR13, so it must run before the TR13 rows for the same aa are
     * deleted; otherwise the subquery matches nothing and the TR14 rows remain.
     */
    static final String deleteTr14ByTr13 = "DELETE FROM TR14 WHERE bb IN ( SELECT bb FROM TR13 WHERE " + aaEqualsParam + ")";
    static final String insertTr14 = "INSERT INTO " + "TR14" + '(' + "a" + ',' + "b" + ',' + "c" + ',' + "d" + ',' + "e" + ',' + "f" + ',' + "bb" + ')' + " VALUES " + '(' + "?,?,?,?,?,?,?" + ')';
    static final String deleteTr14 = "DELETE FROM TR14" + whereBbParam;
    /**
     * The REAL columns default to 0, so a row inserted without them still reads as numbers.
     */
    static final String createTableTr14 = "CREATE TABLE IF NOT EXISTS " + "TR14" + '(' + "bb" + " TEXT," + "a" + " INTEGER ," + "b" + " REAL DEFAULT 0 ," + "c" + " REAL DEFAULT 0 ," + "e" + " REAL DEFAULT 0 ," + "f" + " INTEGER ," + "d" + " REAL DEFAULT 0 " + ')';
    /**
     * This index uses the suffix "IE" and covers bb, the column the TR14 lookups and deletes
     * filter on.
     */
    static final String createIndexTr14 = "CREATE INDEX IF NOT EXISTS " + "TR14" + "IE" + " ON " + "TR14" + '(' + "bb" + ')';
    /**
     * Despite the name, the filter is bb.
     */
    static final String selectTr14ByC = selectAllPrefix + " FROM TR14" + whereBbParam;
    static final String createIndexTr4 = "CREATE INDEX IF NOT EXISTS " + "TR4" + "IE" + " ON " + "TR4" + '(' + "bb" + ')';
    /**
     * Removes TR4 rows whose bb belongs to a TR2 or TR13 row with the given aa, so aa is bound
     * twice. Like deleteTr14ByTr13, it has to run before those parent rows are deleted.
     */
    static final String deleteTr4ByTr2Tr13 = "DELETE FROM TR4 WHERE bb IN ( SELECT bb FROM TR2 WHERE " + aaEqualsParam + " UNION  SELECT bb FROM TR13 WHERE " + aaEqualsParam + ")";
    /**
     * h is null, so SQLite assigns it; bind a, b, c, d, e, f, g, bb.
     */
    static final String insertTr4 = "INSERT INTO " + "TR4" + '(' + "h" + ',' + "a" + ',' + "b" + ',' + "c" + ',' + "d" + ',' + "e" + ',' + "f" + ',' + "g" + ',' + "bb" + ')' + " VALUES " + '(' + "null,?,?,?,?,?,?,?,?" + ')';
    static final String deleteTr4 = "DELETE FROM TR4" + whereBbParam;
    static final String createTableTr4 = "CREATE TABLE IF NOT EXISTS " + "TR4" + " (" + "h" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "bb" + " TEXT," + "a" + " TEXT," + "b" + " TEXT," + "c" + " INTEGER ," + "d" + " INTEGER ," + "f" + " INTEGER ," + "e" + " INTEGER ," + "g" + " INTEGER " + ')';
    /**
     * Combines the aa match with ff=0 for callers that add their own tail.
     */
    static final String aaAndFlagFalse = aaEqualsParam + " AND " + flagFalseClause;
    /**
     * Joins TR2 and TR4 on bb. aa exists only in TR2, so count(aa) is unambiguous. Two %s slots
     * set the operators for TR2.ee and TR4.b. Bind aa, ee, dd, b.
     */
    static final String countJoinTr2Tr4 = " SELECT " + " count(" + "aa" + ')' + " FROM " + "TR2" + ',' + "TR4" + " WHERE " + "TR2" + '.' + "aa" + "=?" + " AND " + "TR2" + '.' + "ee" + "%s" + "? " + " AND " + "TR2" + '.' + "dd" + '=' + " cast(? as integer) " + " AND " + "TR2" + '.' + "bb" + '=' + "TR4" + '.' + "bb" + " AND " + "TR4" + '.' + "b" + "%s" + '?';
    static final String selectTr15Page = selectAllPrefix + " FROM TR15 WHERE " + aaEqualsParam + " AND " + flagFalseClause + limitOffsetClause;
    /**
     * Bind a, b, c, d, dd, aa, cc, bb; ff starts at 0.
     */
    static final String insertTr15 = "INSERT INTO " + "TR15" + '(' + "a" + ',' + "b" + ',' + "c" + ',' + "d" + ',' + "dd" + ',' + "aa" + ',' + "cc" + ',' + "bb" + ',' + "ff" + ')' + " VALUES " + '(' + "?,?,?,?,?,?,?,?,0" + ')';
    static final String createTableTr15 = "CREATE TABLE IF NOT EXISTS " + "TR15" + '(' + "a" + " TEXT," + "b" + " TEXT," + "c" + " TEXT," + "d" + " TEXT," + "dd" + " INTEGER ," + "cc" + " INTEGER ," + "bb" + " TEXT," + "aa" + " TEXT," + "ff" + " INTEGER " + ')';
    static final String createIndexTr15 = "CREATE INDEX IF NOT EXISTS " + "TR15" + "IS" + " ON " + "TR15" + '(' + "aa" + ')';
    static final String deleteTr15 = "DELETE FROM TR15" + whereBbParam;
    static final String createTableTr16 = "CREATE TABLE IF NOT EXISTS " + "TR16" + " (" + "a" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "b" + " INTEGER DEFAULT 0," + "c" + " INTEGER DEFAULT 0," + "d" + " INTEGER DEFAULT 0" + ')';
    /**
     * sum() returns null, not 0, when no row has the bound b.
     */
    static final String sumDTr16 = " SELECT " + "sum (" + "d" + ')' + " FROM " + "TR16" + " WHERE " + "b" + '=' + " cast(? as integer) ";
    static final String selectDTr16ByC = " SELECT " + "d" + " FROM " + "TR16" + " WHERE " + "c" + '=' + " cast(? as integer) ";
    /**
     * a is assigned by SQLite and d starts at 0; bind b then c.
     */
    static final String insertTr16 = "INSERT INTO " + "TR16" + '(' + "a" + ',' + "b" + ',' + "c" + ',' + "d" + ')' + " VALUES " + '(' + "null,?,?,0" + ')';
    /**
     * Adds 1 to d in every row with the bound c. If there is none, nothing changes and no row is
     * created.
     */
    static final String incrementTr16D = "UPDATE " + "TR16" + " SET " + "d" + '=' + "d" + "+1" + " WHERE " + "c" + '=' + " cast(? as integer) ";
    static final String createTableTr17 = "CREATE TABLE IF NOT EXISTS " + "TR17" + '(' + "a" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "b" + " INTEGER DEFAULT 0," + "c" + " INTEGER DEFAULT 0," + "d" + " INTEGER DEFAULT 0," + "aa" + " TEXT," + "ff" + " INTEGER DEFAULT 0" + ')';
    static final String createIndexTr17 = "CREATE INDEX IF NOT EXISTS " + "TR17" + "IS" + " ON " + "TR17" + '(' + "aa" + ')';
    /**
     * Bind b, c, d, aa; a is assigned and ff starts at 0.
     */
    static final String insertTr17 = "INSERT INTO " + "TR17" + '(' + "a" + ',' + "b" + ',' + "c" + ',' + "d" + ',' + "aa" + ',' + "ff" + ')' + " VALUES " + '(' + "null,?,?,?,?,0" + ')';
    /**
     * Bind aa first, then c.
     */
    static final String deleteTr17ByBAndC = "DELETE FROM TR17 WHERE " + aaEqualsParam + " AND c=?";
    static final String selectTr17Page = selectAllPrefix + " FROM TR17 WHERE " + aaEqualsParam + " AND " + flagFalseClause + limitOffsetClause;
    static final String selectTr17ByB = selectAllPrefix + " FROM TR17 WHERE " + aaEqualsParam + " AND b= cast(? as integer) ";
    /**
     * TR17 rows are marked by their generated integer a.
     */
    static final String updateTr17Flag = "UPDATE TR17" + setFlagTrueClause + " WHERE a= cast(? as integer) ";
    static final String deleteTr17ByA = "DELETE FROM " + "TR17" + " WHERE " + "a" + '=' + " cast(? as integer) ";
    /**
     * Bind c, d, then b, then aa.
     */
    static final String updateTr17CdByB = "UPDATE TR17 SET c=?,d=? WHERE b= cast(? as integer)  AND " + aaEqualsParam;
    static final String createTableTr18 = "CREATE TABLE IF NOT EXISTS " + "TR18" + " (" + "a" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "aa" + " TEXT," + "n" + " TEXT," + "b" + " TEXT," + "c" + " INTEGER DEFAULT 0," + "d" + " INTEGER DEFAULT 0," + "e" + " TEXT," + "f" + " INTEGER DEFAULT 0," + "g" + " TEXT," + "h" + " INTEGER DEFAULT 0," + "i" + " TEXT," + "k" + " INTEGER DEFAULT 0," + "l" + " TEXT," + "m" + " INTEGER DEFAULT 0," + "o" + " TEXT," + "ff" + " INTEGER DEFAULT 0" + ')';
    static final String createIndexTr18 = "CREATE INDEX IF NOT EXISTS " + "TR18" + "IS" + " ON " + "TR18" + '(' + "aa" + ')';
    /**
     * SQLite treats == as =, so this matches n exactly and d as an integer.
     */
    static final String selectTr18ByNAndD = selectAllPrefix + " FROM TR18 WHERE n==? AND d= cast(? as integer) ";
    /**
     * The flag test comes first in the text, but ff has no parameter, so binding is still aa,
     * offset, count.
     */
    static final String selectTr18Page = selectAllPrefix + " FROM TR18 WHERE " + flagFalseClause + " AND " + aaEqualsParam + limitOffsetClause;
    /**
     * a is null so SQLite assigns it. Fourteen values follow, from aa to o, and ff is 0.
     */
    static final String insertTr18 = "INSERT INTO " + "TR18" + '(' + "a" + ',' + "aa" + ',' + "n" + ',' + "b" + ',' + "c" + ',' + "d" + ',' + "e" + ',' + "f" + ',' + "g" + ',' + "h" + ',' + "i" + ',' + "k" + ',' + "l" + ',' + "m" + ',' + "o" + ',' + "ff" + ')' + " VALUES " + '(' + "null,?,?,?,?,?,?,?,?,?,?,?,?,?,?,0" + ')';
    static final String updateTr18Flag = "UPDATE " + "TR18" + " SET " + "ff" + "=1" + " WHERE " + "a" + '=' + " cast(? as integer) ";
    static final String deleteTr18ByA = "DELETE FROM " + "TR18" + " WHERE " + "a" + '=' + " cast(? as integer) ";
    /**
     * Every integer column except a has a default of 0.
     */
    static final String createTableTr19 = "CREATE TABLE IF NOT EXISTS " + "TR19" + " (" + "a" + " INTEGER PRIMARY KEY AUTOINCREMENT," + "aa" + " TEXT," + "b" + " INTEGER DEFAULT 0," + "c" + " TEXT," + "ee" + " TEXT," + "dd" + " INTEGER DEFAULT 0," + "cc" + " INTEGER DEFAULT 0," + "ff" + " INTEGER DEFAULT 0" + ')';
    static final String createIndexTr19 = "CREATE INDEX IF NOT EXISTS " + "TR19" + "IS" + " ON " + "TR19" + '(' + "aa" + ')';
    static final String updateTr19Flag = "UPDATE " + "TR19" + " SET " + "ff" + "=1" + " WHERE " + "a" + '=' + " cast(? as integer) ";
    static final String deleteTr19ByA = "DELETE FROM " + "TR19" + " WHERE " + "a" + '=' + " cast(? as integer) ";
    /**
     * Bind aa, b, c, dd, cc, ee; a is assigned and ff starts at 0.
     */
    static final String insertTr19 = "INSERT INTO " + "TR19" + '(' + "a" + ',' + "aa" + ',' + "b" + ',' + "c" + ',' + "dd" + ',' + "cc" + ',' + "ee" + ',' + "ff" + ')' + " VALUES " + '(' + "null,?,?,?,?,?,?,0" + ')';
    /**
     * Bind aa, offset, count; rows already marked by updateTr19Flag are left out.
     */
    static final String selectTr19Page = selectAllPrefix + " FROM TR19 WHERE " + aaEqualsParam + " AND " + flagFalseClause + limitOffsetClause;
}
