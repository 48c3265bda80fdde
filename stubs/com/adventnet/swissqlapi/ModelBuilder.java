// Stand-in for an outside library that cannot be had here; only the members this project calls.
package com.adventnet.swissqlapi;

import com.adventnet.swissqlapi.sql.functions.FunctionCalls;
import com.adventnet.swissqlapi.sql.statement.SwisSQLStatement;
import com.adventnet.swissqlapi.sql.statement.Tokens;
import com.adventnet.swissqlapi.sql.statement.create.ConstraintClause;
import com.adventnet.swissqlapi.sql.statement.create.CreateColumn;
import com.adventnet.swissqlapi.sql.statement.create.CreateIndexClause;
import com.adventnet.swissqlapi.sql.statement.create.CreateQueryStatement;
import com.adventnet.swissqlapi.sql.statement.create.ForeignConstraintClause;
import com.adventnet.swissqlapi.sql.statement.delete.DeleteQueryStatement;
import com.adventnet.swissqlapi.sql.statement.insert.InsertClause;
import com.adventnet.swissqlapi.sql.statement.insert.InsertQueryStatement;
import com.adventnet.swissqlapi.sql.statement.insert.ValuesClause;
import com.adventnet.swissqlapi.sql.statement.select.FromClause;
import com.adventnet.swissqlapi.sql.statement.select.FromTable;
import com.adventnet.swissqlapi.sql.statement.select.SelectColumn;
import com.adventnet.swissqlapi.sql.statement.select.SelectQueryStatement;
import com.adventnet.swissqlapi.sql.statement.select.SelectStatement;
import com.adventnet.swissqlapi.sql.statement.select.TableColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereColumn;
import com.adventnet.swissqlapi.sql.statement.select.WhereExpression;
import com.adventnet.swissqlapi.sql.statement.select.WhereItem;
import com.adventnet.swissqlapi.sql.statement.update.ReturningClause;
import com.adventnet.swissqlapi.sql.statement.update.SetClause;
import com.adventnet.swissqlapi.sql.statement.update.SetExpression;
import com.adventnet.swissqlapi.sql.statement.update.TableClause;
import com.adventnet.swissqlapi.sql.statement.update.TableExpression;
import com.adventnet.swissqlapi.sql.statement.update.TableObject;
import com.adventnet.swissqlapi.sql.statement.update.UpdateQueryStatement;
import com.adventnet.swissqlapi.sql.statement.update.WhereCurrentClause;

import java.util.ArrayList;
import java.util.List;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.sf.jsqlparser.expression.Alias;
import net.sf.jsqlparser.expression.Expression;
import net.sf.jsqlparser.expression.Function;
import net.sf.jsqlparser.expression.NotExpression;
import net.sf.jsqlparser.expression.operators.conditional.AndExpression;
import net.sf.jsqlparser.expression.operators.conditional.OrExpression;
import net.sf.jsqlparser.expression.operators.relational.Between;
import net.sf.jsqlparser.expression.operators.relational.ComparisonOperator;
import net.sf.jsqlparser.expression.operators.relational.ExistsExpression;
import net.sf.jsqlparser.expression.operators.relational.ExpressionList;
import net.sf.jsqlparser.expression.operators.relational.InExpression;
import net.sf.jsqlparser.expression.operators.relational.IsNullExpression;
import net.sf.jsqlparser.expression.operators.relational.LikeExpression;
import net.sf.jsqlparser.expression.operators.relational.ParenthesedExpressionList;
import net.sf.jsqlparser.expression.operators.relational.SupportsOldOracleJoinSyntax;
import net.sf.jsqlparser.schema.Column;
import net.sf.jsqlparser.schema.Table;
import net.sf.jsqlparser.statement.Statement;
import net.sf.jsqlparser.statement.create.index.CreateIndex;
import net.sf.jsqlparser.statement.create.table.ColumnDefinition;
import net.sf.jsqlparser.statement.create.table.CreateTable;
import net.sf.jsqlparser.statement.create.table.ForeignKeyIndex;
import net.sf.jsqlparser.statement.create.table.Index;
import net.sf.jsqlparser.statement.create.view.CreateView;
import net.sf.jsqlparser.statement.delete.Delete;
import net.sf.jsqlparser.statement.insert.Insert;
import net.sf.jsqlparser.statement.select.AllColumns;
import net.sf.jsqlparser.statement.select.AllTableColumns;
import net.sf.jsqlparser.statement.select.FromItem;
import net.sf.jsqlparser.statement.select.Join;
import net.sf.jsqlparser.statement.select.ParenthesedSelect;
import net.sf.jsqlparser.statement.select.PlainSelect;
import net.sf.jsqlparser.statement.select.Select;
import net.sf.jsqlparser.statement.select.SelectItem;
import net.sf.jsqlparser.statement.select.SetOperationList;
import net.sf.jsqlparser.statement.select.Values;
import net.sf.jsqlparser.statement.update.Update;
import net.sf.jsqlparser.statement.update.UpdateSet;
import net.sf.jsqlparser.util.deparser.ExpressionDeParser;

/** Fills the model from JSqlParser's tree. */
class ModelBuilder
{
	private static final Pattern INLINE_FK = Pattern.compile(
		"(?:\\bCONSTRAINT\\s+(\"[^\"]+\"|[\\w$#]+)\\s+)?\\bREFERENCES\\s+(\"[^\"]+\"|[\\w$#.\"]+)\\s*(\\([^)]*\\))?"
		+ "(\\s+ON\\s+DELETE\\s+(?:CASCADE|SET\\s+NULL))?", Pattern.CASE_INSENSITIVE);

	SwisSQLStatement statement(Statement st, String cursorId) throws Exception
	{
		WhereCurrentClause current = cursorId == null ? null : new WhereCurrentClause(cursorId);
		if(st instanceof Select)
			return select((Select)st);
		if(st instanceof Update)
		{
			Update u = (Update)st;
			SetClause set = new SetClause();
			for(UpdateSet us : u.getUpdateSets())
			{
				ExpressionList<?> values = us.getValues();
				String columns = us.getColumns().size() == 1 ? us.getColumns().get(0).toString()
					: "(" + Tokens.list(us.getColumns(), ", ") + ")";
				if(values.size() == 1 && values.get(0) instanceof ParenthesedSelect)
				{
					set.getSetExpressionList().add(new SetExpression(columns, null, false,
						select(((ParenthesedSelect)values.get(0)).getSelect())));
					continue;
				}
				ArrayList exprs = new ArrayList();
				for(Expression e : values)
					exprs.add(selectColumn(e, null));
				set.getSetExpressionList().add(new SetExpression(columns, exprs, us.getColumns().size() > 1, null));
			}
			return new UpdateQueryStatement(keyword("UPDATE", u.getOracleHint()), tableExpression(u.getTable()), set,
				where(u.getWhere()), current, returning(u.getReturningClause()));
		}
		if(st instanceof Delete)
		{
			Delete d = (Delete)st;
			if(d.getTable() == null)
				throw new Exception("DELETE without a table");
			return new DeleteQueryStatement(keyword("DELETE", d.getOracleHint()) + (d.isHasFrom() ? " FROM" : ""),
				tableExpression(d.getTable()), where(d.getWhere()), current, returning(d.getReturningClause()));
		}
		if(current != null)
			throw new Exception("WHERE CURRENT OF outside UPDATE or DELETE");
		if(st instanceof Insert)
		{
			Insert in = (Insert)st;
			ArrayList columns = null;
			if(in.getColumns() != null)
			{
				columns = new ArrayList();
				for(Column c : in.getColumns())
					columns.add(c.getFullyQualifiedName());
			}
			InsertClause clause = new InsertClause(keyword("INSERT", in.getOracleHint()) + " INTO",
				tableExpression(in.getTable()), columns);
			ValuesClause values = null;
			SelectQueryStatement sub = null;
			if(in.getSelect() instanceof Values)
			{
				ExpressionList<?> row = in.getValues().getExpressions();
				if(row.size() == 1 && row.get(0) instanceof ParenthesedExpressionList)
					row = (ExpressionList<?>)row.get(0);
				ArrayList list = new ArrayList();
				list.add("(");
				for(int i = 0; i < row.size(); i++)
				{
					if(i > 0)
						list.add(",");
					list.add(selectColumn(row.get(i), null));
				}
				list.add(")");
				values = new ValuesClause(list);
			}
			else if(in.getSelect() != null)
				sub = select(in.getSelect());
			return new InsertQueryStatement(clause, values, sub, returning(in.getReturningClause()));
		}
		if(st instanceof CreateTable)
			return createTable((CreateTable)st);
		if(st instanceof CreateView)
			return new CreateQueryStatement(st.toString(), "VIEW",
				new TableObject(((CreateView)st).getView().getFullyQualifiedName()), null);
		if(st instanceof CreateIndex)
			return new CreateQueryStatement(st.toString(), null, null,
				new CreateIndexClause("INDEX", ((CreateIndex)st).getIndex().getName()));
		return new OtherStatement(st.toString());
	}

	private String keyword(String keyword, Object hint)
	{
		return hint == null ? keyword : keyword + " " + hint;
	}

	SelectQueryStatement select(Select s)
	{
		while(s instanceof ParenthesedSelect && s.getWithItemsList() == null && s.getOrderByElements() == null)
			s = ((ParenthesedSelect)s).getSelect();
		String with = s.getWithItemsList() == null ? null : "WITH " + Tokens.list(s.getWithItemsList(), ", ");
		ArrayList setTail = new ArrayList();
		if(s instanceof SetOperationList)
		{
			// the first branch is modelled, the others are kept as text
			SetOperationList sol = (SetOperationList)s;
			for(int i = 1; i < sol.getSelects().size(); i++)
				setTail.add(sol.getOperations().get(i - 1) + " " + sol.getSelects().get(i));
			if(sol.getOrderByElements() != null)
				setTail.add(PlainSelect.orderByToString(sol.getOrderByElements()).trim());
			s = sol.getSelects().get(0);
		}
		if(!(s instanceof PlainSelect))
			return new SelectQueryStatement((with == null ? "" : with + " ") + s + (setTail.isEmpty() ? "" : " " + Tokens.list(setTail, " ")));
		PlainSelect ps = (PlainSelect)s;
		SelectQueryStatement q = new SelectQueryStatement();
		q.setWithClause(with);

		SelectStatement ss = new SelectStatement();
		String kw = keyword("SELECT", ps.getOracleHint());
		if(ps.getDistinct() != null)
			kw += " " + ps.getDistinct().toString().trim();
		ss.setSelectClause(kw);
		Vector items = new Vector();
		for(SelectItem<?> item : ps.getSelectItems())
			items.add(selectColumn(item.getExpression(), item.getAlias()));
		ss.setSelectItemList(items);
		q.setSelectStatement(ss);

		if(ps.getFromItem() != null)
		{
			FromClause from = new FromClause();
			Vector fromItems = new Vector();
			fromItems.add(fromTable(ps.getFromItem(), null));
			if(ps.getJoins() != null)
				for(Join j : ps.getJoins())
					fromItems.add(fromTable(j.getFromItem(), j.isSimple() ? null : j));
			from.setFromItemList(fromItems);
			q.setFromClause(from);
		}
		q.setWhereExpression(where(ps.getWhere()));

		// what follows WHERE is kept as text: print the select without its modelled parts
		Column marker = new Column("MODEL__TAIL__MARKER");
		ArrayList markerItems = new ArrayList();
		markerItems.add(new SelectItem(marker));
		ps.setSelectItems(markerItems);
		ps.setWithItemsList(null);
		ps.setOracleHint(null);
		ps.setDistinct(null);
		ps.setIntoTables(null);
		ps.setFromItem(null);
		ps.setJoins(null);
		ps.setWhere(null);
		String rest = ps.toString();
		rest = rest.substring(rest.indexOf(marker.toString()) + marker.toString().length()).trim();
		if(rest.length() > 0)
			q.getTailClauses().add(rest);
		q.getTailClauses().addAll(setTail);
		return q;
	}

	private FromTable fromTable(FromItem item, Join join)
	{
		FromTable ft = new FromTable();
		String text = item.toString();
		Alias alias = item.getAlias();
		String name = text;
		if(alias != null && text.endsWith(alias.toString()))
			name = text.substring(0, text.length() - alias.toString().length()).trim();
		if(item instanceof ParenthesedSelect)
			ft.setTableName(select(((ParenthesedSelect)item).getSelect()));
		else
			ft.setTableName(name);
		if(alias != null)
			ft.setAliasName(alias.toString().trim());
		if(join != null)
		{
			String j = join.toString();
			int at = j.indexOf(text);
			ft.setJoin(j.substring(0, at).trim(), j.substring(at + text.length()).trim());
		}
		return ft;
	}

	private TableExpression tableExpression(Table table)
	{
		TableExpression te = new TableExpression();
		String alias = table.getAlias() == null ? null : table.getAlias().toString().trim();
		te.getTableClauseList().add(new TableClause(new TableObject(table.getFullyQualifiedName()), alias));
		return te;
	}

	private ReturningClause returning(net.sf.jsqlparser.statement.ReturningClause rc)
	{
		if(rc == null)
			return null;
		ArrayList exprs = new ArrayList();
		for(SelectItem<?> item : rc)
			exprs.add(selectColumn(item.getExpression(), item.getAlias()));
		ArrayList vars = new ArrayList();
		if(rc.getDataItems() != null)
			for(Object o : rc.getDataItems())
				vars.add(o.toString());
		return new ReturningClause(rc.getKeyword().toString(), exprs, vars);
	}

	private SelectColumn selectColumn(Expression e, Alias alias)
	{
		SelectColumn sc = new SelectColumn();
		Vector tokens = new Vector();
		if(e instanceof AllTableColumns)
		{
			tokens.add(((AllTableColumns)e).getTable().getFullyQualifiedName());
			tokens.add(".");
			tokens.add("*");
		}
		else if(e instanceof AllColumns)
			tokens.add("*");
		else
			tokens = tokens(e);
		sc.setColumnExpression(tokens);
		if(alias != null)
			sc.setAliasName(alias.getName(), alias.isUseAs());
		return sc;
	}

	private WhereExpression where(Expression e)
	{
		if(e == null)
			return null;
		WhereExpression w = new WhereExpression();
		flatten(e, w.getWhereItems());
		return w;
	}

	private void flatten(Expression e, Vector out)
	{
		if(e instanceof AndExpression || e instanceof OrExpression)
		{
			net.sf.jsqlparser.expression.BinaryExpression b = (net.sf.jsqlparser.expression.BinaryExpression)e;
			flatten(b.getLeftExpression(), out);
			out.add(e instanceof AndExpression ? "AND" : "OR");
			flatten(b.getRightExpression(), out);
		}
		else if(e instanceof NotExpression)
		{
			out.add("NOT");
			flatten(((NotExpression)e).getExpression(), out);
		}
		else if(e instanceof ParenthesedExpressionList && ((ParenthesedExpressionList)e).size() == 1)
			out.add(where((Expression)((ParenthesedExpressionList)e).get(0)));
		else
			out.add(whereItem(e));
	}

	private WhereItem whereItem(Expression e)
	{
		if(e instanceof ComparisonOperator)
		{
			ComparisonOperator c = (ComparisonOperator)e;
			WhereColumn left = new WhereColumn(tokens(c.getLeftExpression()));
			if(c.getOldOracleJoinSyntax() == SupportsOldOracleJoinSyntax.ORACLE_JOIN_RIGHT && !left.toString().endsWith("(+)"))
				left.getColumnExpression().add("(+)");
			if(c.getRightExpression() instanceof ParenthesedSelect)
				return new WhereItem(left, c.getStringExpression(), null, select(((ParenthesedSelect)c.getRightExpression()).getSelect()));
			WhereColumn right = new WhereColumn(tokens(c.getRightExpression()));
			if(c.getOldOracleJoinSyntax() == SupportsOldOracleJoinSyntax.ORACLE_JOIN_LEFT && !right.toString().endsWith("(+)"))
				right.getColumnExpression().add("(+)");
			return new WhereItem(left, c.getStringExpression(), right, null);
		}
		if(e instanceof LikeExpression)
		{
			LikeExpression l = (LikeExpression)e;
			Vector right = tokens(l.getRightExpression());
			if(l.getEscape() != null)
			{
				right.add("ESCAPE");
				right.addAll(tokens(l.getEscape()));
			}
			return new WhereItem(new WhereColumn(tokens(l.getLeftExpression())), (l.isNot() ? "NOT " : "") + l.getStringExpression(),
				new WhereColumn(right), null);
		}
		if(e instanceof InExpression)
		{
			InExpression in = (InExpression)e;
			WhereColumn left = new WhereColumn(tokens(in.getLeftExpression()));
			String op = in.isNot() ? "NOT IN" : "IN";
			if(in.getRightExpression() instanceof ParenthesedSelect)
				return new WhereItem(left, op, null, select(((ParenthesedSelect)in.getRightExpression()).getSelect()));
			return new WhereItem(left, op, new WhereColumn(tokens(in.getRightExpression())), null);
		}
		if(e instanceof Between)
		{
			Between b = (Between)e;
			Vector right = tokens(b.getBetweenExpressionStart());
			right.add("AND");
			right.addAll(tokens(b.getBetweenExpressionEnd()));
			return new WhereItem(new WhereColumn(tokens(b.getLeftExpression())), b.isNot() ? "NOT BETWEEN" : "BETWEEN",
				new WhereColumn(right), null);
		}
		if(e instanceof IsNullExpression)
		{
			IsNullExpression n = (IsNullExpression)e;
			return new WhereItem(new WhereColumn(tokens(n.getLeftExpression())), n.isNot() ? "IS NOT NULL" : "IS NULL", null, null);
		}
		if(e instanceof ExistsExpression && ((ExistsExpression)e).getRightExpression() instanceof ParenthesedSelect)
		{
			ExistsExpression x = (ExistsExpression)e;
			return new WhereItem(null, x.isNot() ? "NOT EXISTS" : "EXISTS", null,
				select(((ParenthesedSelect)x.getRightExpression()).getSelect()));
		}
		return new WhereItem(new WhereColumn(tokens(e)), null, null, null);
	}

	private CreateQueryStatement createTable(CreateTable ct)
	{
		String head = "CREATE " + (ct.getCreateOptionsStrings() == null ? "" : Tokens.list(ct.getCreateOptionsStrings(), " ") + " ") + "TABLE";
		Vector columns = new Vector();
		Vector inlineForeignKeys = new Vector();
		if(ct.getColumnDefinitions() != null)
		{
			for(ColumnDefinition cd : ct.getColumnDefinitions())
			{
				String specs = cd.getColumnSpecs() == null ? "" : Tokens.list(cd.getColumnSpecs(), " ");
				Matcher m = INLINE_FK.matcher(specs);
				if(m.find())
				{
					// an inline REFERENCES becomes a table constraint of its own entry
					String references = "REFERENCES " + m.group(2) + (m.group(3) != null ? m.group(3) : "") + (m.group(4) != null ? m.group(4) : "");
					Vector constraints = new Vector();
					constraints.add(new ConstraintClause(m.group(1), new ForeignConstraintClause(cd.getColumnName(), references(references))));
					inlineForeignKeys.add(new CreateColumn(null, null, constraints));
					specs = (specs.substring(0, m.start()) + specs.substring(m.end())).trim();
				}
				columns.add(new CreateColumn(cd.getColumnName(), (cd.getColDataType() + " " + specs).trim(), null));
			}
		}
		columns.addAll(inlineForeignKeys);
		if(ct.getIndexes() != null)
		{
			for(Index index : ct.getIndexes())
			{
				if(index instanceof ForeignKeyIndex)
				{
					ForeignKeyIndex fk = (ForeignKeyIndex)index;
					String text = fk.toString();
					Vector constraints = new Vector();
					constraints.add(new ConstraintClause(fk.getName(), new ForeignConstraintClause(
						Tokens.list(fk.getColumnsNames(), ", "), references(text.substring(text.indexOf("REFERENCES"))))));
					columns.add(new CreateColumn(null, null, constraints));
				}
				else
					columns.add(new CreateColumn(null, index.toString(), null));
			}
		}
		String tail = ct.getTableOptionsStrings() == null ? "" : Tokens.list(ct.getTableOptionsStrings(), " ");
		if(ct.getSelect() != null)
			tail = (tail + " AS " + ct.getSelect()).trim();
		return new CreateQueryStatement(head, new TableObject(ct.getTable().getFullyQualifiedName()), columns, tail);
	}

	/** "REFERENCES t(c)" and "REFERENCES t (c)" both give "REFERENCES t (c)". */
	private String references(String text)
	{
		return text.replaceFirst("^REFERENCES\\s+(.+?)\\s*\\(", "REFERENCES $1 (");
	}

	/**
	 * Cuts an expression into tokens: columns become TableColumns, plain function calls
	 * FunctionCalls (one SelectColumn per argument), subqueries SelectQueryStatements between
	 * "(" and ")", and the text between them Strings.
	 */
	Vector tokens(Expression e)
	{
		Cutter cutter = new Cutter();
		e.accept(cutter, null);
		cutter.flush();
		return cutter.out;
	}

	private class Cutter extends ExpressionDeParser
	{
		Vector out = new Vector();

		void flush()
		{
			String s = getBuilder().toString().trim();
			if(s.length() > 0)
				out.add(s);
			getBuilder().setLength(0);
		}

		public <S> StringBuilder visit(Column column, S context)
		{
			flush();
			TableColumn tc = new TableColumn();
			tc.setColumnName(column.getColumnName());
			Table t = column.getTable();
			if(t != null && t.getName() != null)
			{
				tc.setTableName(t.getName());
				tc.setOwnerName(t.getSchemaName());
			}
			out.add(tc);
			if(column.getOldOracleJoinSyntax() > 0)
				out.add("(+)");
			return getBuilder();
		}

		public <S> StringBuilder visit(Function function, S context)
		{
			ExpressionList<?> params = function.getParameters();
			String plain = function.getName() + "(" + (params == null ? "" : Tokens.list(params, ", ")) + ")";
			if(!plain.equals(function.toString()))
				return super.visit(function, context);
			flush();
			Vector args = new Vector();
			if(params != null)
				for(Expression p : params)
					args.add(selectColumn(p, null));
			List parts = function.getMultipartName();
			TableColumn name = new TableColumn();
			name.setColumnName((String)parts.get(parts.size() - 1));
			if(parts.size() > 1)
				name.setTableName((String)parts.get(parts.size() - 2));
			if(parts.size() > 2)
				name.setOwnerName((String)parts.get(parts.size() - 3));
			out.add(new FunctionCalls(function.getName(), name, args));
			return getBuilder();
		}

		public <S> StringBuilder visit(ParenthesedSelect subquery, S context)
		{
			flush();
			out.add("(");
			out.add(select(subquery.getSelect()));
			out.add(")");
			if(subquery.getAlias() != null)
				out.add(subquery.getAlias().toString().trim());
			return getBuilder();
		}

		public <S> StringBuilder visit(Select subquery, S context)
		{
			if(subquery instanceof ParenthesedSelect)
				return visit((ParenthesedSelect)subquery, context);
			flush();
			out.add(select(subquery));
			return getBuilder();
		}
	}
}
