package com.hp.opr.support;

import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;

/**
 * The event database that .ci/run starts (stubs/db/setup-db.sh), as the template's settings store
 * (context opr) names it.
 */
public final class EventDatabase
{
	private EventDatabase()
	{
	}

	/** The first column of the first row of a query, or the number of rows an update changed. */
	public static String sql( String sql, Object... parameters ) throws Exception
	{
		try ( Connection db = DriverManager.getConnection( "jdbc:postgresql://localhost:5432/opr_event", "opr", "opr" );
			PreparedStatement statement = db.prepareStatement( sql ) )
		{
			for ( int i = 0; i < parameters.length; i++ )
			{
				statement.setObject( i + 1, parameters[ i ] );
			}
			if ( !statement.execute() )
			{
				return String.valueOf( statement.getUpdateCount() );
			}
			try ( ResultSet rows = statement.getResultSet() )
			{
				return rows.next() ? rows.getString( 1 ) : null;
			}
		}
	}
}
