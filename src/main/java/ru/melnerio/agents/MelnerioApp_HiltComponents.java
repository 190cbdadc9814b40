/*
 * Defines the Hilt component tree for the app: a root singleton component and subcomponents for
 * activity-retained, activity, view model, fragment, view, view-with-fragment and service scopes.
 * A parent learns to create a child through a small module that names the child as a subcomponent
 * and binds the child's Builder to Hilt's builder interface. Entry-point interfaces implemented by
 * the components let Hilt's component managers fetch those builders and injectors at runtime.
 * Creation runs from SingletonC to ActivityRetainedC and ServiceC, from ActivityRetainedC to
 * ActivityC and ViewModelC, from ActivityC to FragmentC and ViewC, and from FragmentC to
 * ViewWithFragmentC. Dagger generates the concrete implementations of these abstract components.
 */
package ru.melnerio.agents;

import dagger.Binds;
import dagger.Component;
import dagger.Subcomponent;
import dagger.hilt.android.components.ActivityComponent;
import dagger.hilt.android.components.ActivityRetainedComponent;
import dagger.hilt.android.components.FragmentComponent;
import dagger.hilt.android.components.ServiceComponent;
import dagger.hilt.android.components.ViewComponent;
import dagger.hilt.android.components.ViewModelComponent;
import dagger.hilt.android.components.ViewWithFragmentComponent;
import dagger.hilt.android.flags.FragmentGetContextFix;
import dagger.hilt.android.flags.HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule;
import dagger.hilt.android.internal.builders.ActivityComponentBuilder;
import dagger.hilt.android.internal.builders.ActivityRetainedComponentBuilder;
import dagger.hilt.android.internal.builders.FragmentComponentBuilder;
import dagger.hilt.android.internal.builders.ServiceComponentBuilder;
import dagger.hilt.android.internal.builders.ViewComponentBuilder;
import dagger.hilt.android.internal.builders.ViewModelComponentBuilder;
import dagger.hilt.android.internal.builders.ViewWithFragmentComponentBuilder;
import dagger.hilt.android.internal.lifecycle.DefaultViewModelFactories;
import dagger.hilt.android.internal.lifecycle.HiltViewModelFactory;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_DefaultViewModelFactories_ActivityModule;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint;
import dagger.hilt.android.internal.lifecycle.HiltWrapper_HiltViewModelFactory_ViewModelModule;
import dagger.hilt.android.internal.managers.ActivityComponentManager;
import dagger.hilt.android.internal.managers.FragmentComponentManager;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint;
import dagger.hilt.android.internal.managers.HiltWrapper_ActivityRetainedComponentManager_LifecycleModule;
import dagger.hilt.android.internal.managers.HiltWrapper_SavedStateHandleModule;
import dagger.hilt.android.internal.managers.ServiceComponentManager;
import dagger.hilt.android.internal.managers.ViewComponentManager;
import dagger.hilt.android.internal.modules.ApplicationContextModule;
import dagger.hilt.android.internal.modules.HiltWrapper_ActivityModule;
import dagger.hilt.components.SingletonComponent;
import dagger.hilt.internal.GeneratedComponent;

import javax.inject.Singleton;

import ru.melnerio.agents.di.NetworkModule;
import ru.melnerio.agents.di.RepositoryModule;
import ru.melnerio.agents.presentation.agents.AgentsViewModel_HiltModules;
import ru.melnerio.agents.presentation.chat.ChatViewModel_HiltModules;
import ru.melnerio.agents.presentation.files.FilesViewModel_HiltModules;
import ru.melnerio.agents.presentation.login.LoginViewModel_HiltModules;
import ru.melnerio.agents.presentation.onboarding.OnboardingViewModel_HiltModules;
import ru.melnerio.agents.presentation.profile.ProfileViewModel_HiltModules;
import ru.melnerio.agents.presentation.recent.RecentViewModel_HiltModules;
import ru.melnerio.agents.presentation.settings.AgentSettingsViewModel_HiltModules;
import ru.melnerio.agents.work.HistoryPollWorker;

public final class MelnerioApp_HiltComponents {
  /**
   * Private constructor keeps the class a pure namespace for the nested components and modules.
   */
  private MelnerioApp_HiltComponents() {
  }

  /**
   * View-scoped subcomponent with no modules of its own, so it only sees bindings inherited from
   * ActivityC, which installs ViewCBuilderModule.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public abstract static class ViewC implements ViewComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewComponentBuilder {
    }
  }

  /**
   * The BindsModule of each of the eight screen view models plus Hilt's view-model module supply
   * the view-model bindings that HiltViewModelFactory looks up through
   * ViewModelFactoriesEntryPoint.
   */
  @Subcomponent(
      modules = {
          AgentSettingsViewModel_HiltModules.BindsModule.class, 
          AgentsViewModel_HiltModules.BindsModule.class, 
          ChatViewModel_HiltModules.BindsModule.class, 
          FilesViewModel_HiltModules.BindsModule.class, 
          HiltWrapper_HiltViewModelFactory_ViewModelModule.class, 
          LoginViewModel_HiltModules.BindsModule.class, 
          OnboardingViewModel_HiltModules.BindsModule.class, 
          ProfileViewModel_HiltModules.BindsModule.class, 
          RecentViewModel_HiltModules.BindsModule.class
      }
  )
  @dagger.hilt.android.scopes.ViewModelScoped
  public abstract static class ViewModelC implements ViewModelComponent,
      HiltViewModelFactory.ViewModelFactoriesEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewModelComponentBuilder {
    }
  }

  /**
   * Activity-scoped subcomponent; implementing MainActivity_GeneratedInjector is how MainActivity
   * gets its session field, and its two builder modules make FragmentC and ViewC its children.
   */
  @Subcomponent(
      modules = {
          HiltWrapper_ActivityModule.class, 
          HiltWrapper_DefaultViewModelFactories_ActivityModule.class, 
          FragmentCBuilderModule.class, 
          ViewCBuilderModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityScoped
  public abstract static class ActivityC implements ActivityComponent,
      DefaultViewModelFactories.ActivityEntryPoint, HiltWrapper_HiltViewModelFactory_ActivityCreatorEntryPoint, FragmentComponentManager.FragmentComponentBuilderEntryPoint, ViewComponentManager.ViewComponentBuilderEntryPoint, GeneratedComponent,
      MainActivity_GeneratedInjector {
    @Subcomponent.Builder
    interface Builder extends ActivityComponentBuilder {
    }
  }

  /**
   * Pairs with ViewModelC: the KeyModule of each of the same eight view models sits here while
   * their BindsModule sits there, so the two lists cover the same set. It also holds the
   * saved-state and retained-lifecycle modules and the builder modules that make ActivityC and
   * ViewModelC its children.
   */
  @Subcomponent(
      modules = {
          AgentSettingsViewModel_HiltModules.KeyModule.class, 
          AgentsViewModel_HiltModules.KeyModule.class, 
          ChatViewModel_HiltModules.KeyModule.class, 
          FilesViewModel_HiltModules.KeyModule.class, 
          HiltWrapper_ActivityRetainedComponentManager_LifecycleModule.class, 
          HiltWrapper_SavedStateHandleModule.class, 
          LoginViewModel_HiltModules.KeyModule.class, 
          ActivityCBuilderModule.class, 
          ViewModelCBuilderModule.class, 
          OnboardingViewModel_HiltModules.KeyModule.class, 
          ProfileViewModel_HiltModules.KeyModule.class, 
          RecentViewModel_HiltModules.KeyModule.class
      }
  )
  @dagger.hilt.android.scopes.ActivityRetainedScoped
  public abstract static class ActivityRetainedC implements ActivityRetainedComponent,
      ActivityComponentManager.ActivityComponentBuilderEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedLifecycleEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ActivityRetainedComponentBuilder {
    }
  }

  /**
   * Service-scoped subcomponent without modules, created from SingletonC through
   * ServiceCBuilderModule.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ServiceScoped
  public abstract static class ServiceC implements ServiceComponent, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ServiceComponentBuilder {
    }
  }

  /**
   * Fragment-scoped subcomponent whose only module installs ViewWithFragmentC as its child;
   * FragmentEntryPoint supplies default view-model factories to fragments.
   */
  @Subcomponent(
      modules = ViewWithFragmentCBuilderModule.class
  )
  @dagger.hilt.android.scopes.FragmentScoped
  public abstract static class FragmentC implements FragmentComponent, DefaultViewModelFactories.FragmentEntryPoint, ViewComponentManager.ViewWithFragmentComponentBuilderEntryPoint, GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends FragmentComponentBuilder {
    }
  }

  /**
   * Also view-scoped like ViewC, but a child of FragmentC, so views built inside a fragment also
   * see fragment-scoped bindings.
   */
  @Subcomponent
  @dagger.hilt.android.scopes.ViewScoped
  public abstract static class ViewWithFragmentC implements ViewWithFragmentComponent,
      GeneratedComponent {
    @Subcomponent.Builder
    interface Builder extends ViewWithFragmentComponentBuilder {
    }
  }

  @dagger.Module(
      subcomponents = ViewWithFragmentC.class
  )
  interface ViewWithFragmentCBuilderModule {
    @Binds
    ViewWithFragmentComponentBuilder bind(ViewWithFragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = FragmentC.class
  )
  interface FragmentCBuilderModule {
    @Binds
    FragmentComponentBuilder bind(FragmentC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewC.class
  )
  interface ViewCBuilderModule {
    @Binds
    ViewComponentBuilder bind(ViewC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ViewModelC.class
  )
  interface ViewModelCBuilderModule {
    @Binds
    ViewModelComponentBuilder bind(ViewModelC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ActivityC.class
  )
  interface ActivityCBuilderModule {
    @Binds
    ActivityComponentBuilder bind(ActivityC.Builder builder);
  }

  /**
   * This module and ServiceCBuilderModule are installed only in SingletonC, making those two
   * components direct children of the root.
   */
  @dagger.Module(
      subcomponents = ActivityRetainedC.class
  )
  interface ActivityRetainedCBuilderModule {
    @Binds
    ActivityRetainedComponentBuilder bind(ActivityRetainedC.Builder builder);
  }

  @dagger.Module(
      subcomponents = ServiceC.class
  )
  interface ServiceCBuilderModule {
    @Binds
    ServiceComponentBuilder bind(ServiceC.Builder builder);
  }

  /**
   * Root component: NetworkModule and RepositoryModule are installed only here, so their bindings
   * are visible to every subcomponent below. It injects MelnerioApp through
   * MelnerioApp_GeneratedInjector, and by implementing HistoryPollWorker.Deps it lets that worker
   * obtain its dependencies straight from the root.
   */
  @Component(
      modules = {
          ApplicationContextModule.class, 
          HiltWrapper_FragmentGetContextFix_FragmentGetContextFixModule.class, 
          ActivityRetainedCBuilderModule.class, 
          ServiceCBuilderModule.class, 
          NetworkModule.class, 
          RepositoryModule.class
      }
  )
  @Singleton
  public abstract static class SingletonC implements MelnerioApp_GeneratedInjector,
      FragmentGetContextFix.FragmentGetContextFixEntryPoint, HiltWrapper_ActivityRetainedComponentManager_ActivityRetainedComponentBuilderEntryPoint, ServiceComponentManager.ServiceComponentBuilderEntryPoint, SingletonComponent, GeneratedComponent,
      HistoryPollWorker.Deps {
  }
}
