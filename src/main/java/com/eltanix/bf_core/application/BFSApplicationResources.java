package com.eltanix.bf_core.application;

/**
 * The application's own resource ids and classes, handed to ApplicationContext.onCreate by the
 * application so that shared code can find them.
 */
public abstract class BFSApplicationResources
{
	public enum ResourceType
	{
		ResourceType_ApplicationIcon,
		ResourceType_ApplicationName,
		ResourceType_NotificationIconSmall,
		ResourceType_NotificationIconLarge
	}

	public enum ClassType
	{
		ClassType_MainApplication,
		ClassType_MainActivity
	}

	public abstract int getResourceId( ResourceType resourceType );

	@SuppressWarnings( "rawtypes" )
	public abstract Class getClass( ClassType classType );
}
