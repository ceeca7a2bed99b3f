/*
 * Wraps an artifact classifier and keeps its two-way link with the components that implement it.
 * Each link change marks both the artifact and the component modified, then updates both sides.
 * createArtifact takes an initial location from the container of the artifact's first
 * presentation. getParameters and setParameters carry the location list under a single map key.
 * resetMergeRelation moves locations over from a replaced artifact, and validate checks both ends
 * of each link.
 */
package JP.co.obnevio.caddies.uml.SimpleUML;

import JP.co.obnevio.caddies.jomt.jmodel.IArtifactPresentation;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifact;
import JP.co.obnevio.caddies.uml.Foundation.Core.UArtifactImp;
import JP.co.obnevio.caddies.uml.Foundation.Core.UComponent;
import JP.co.obnevio.caddies.uml.Foundation.Core.UElement;
import JP.co.obnevio.caddies.uml.Foundation.Core.UNamespace;

import java.util.Iterator;
import java.util.List;
import java.util.Map;

import unnamed.IconLoader;
import unnamed.EntityStore;

public class SimpleArtifact extends SimpleClassifier {

	private UArtifact uArtifact;

	public SimpleArtifact() {
		super();
	}

	public SimpleArtifact(EntityStore entityStore) {
		super(entityStore);
	}

	public SimpleArtifact(EntityStore entityStore, UArtifact artifact) {
		super(entityStore);
		setElement(artifact);
	}


	public void setElement(UElement element) {
		if (element instanceof UArtifact || element == null) {
			uArtifact = (UArtifact) element;
		}
		super.setElement(element);
	}

	public UArtifact createArtifact(UNamespace namespace) {
		UArtifactImp artifact = new UArtifactImp();
		entityStore.addEntity(artifact);
		// The artifact is registered and wrapped before its namespace and location are set, since
		// the inherited setters act on the wrapped element.
		setElement(artifact);
		setNamespace(namespace, artifact);

		setImplementationLocation(artifact);

		return artifact;
	}

	public UArtifact createArtifact(UNamespace namespace, String name) {
		UArtifact artifact = createArtifact(namespace);
		setName(name);
		return artifact;
	}

	public void setImplementationLocation(UArtifact artifact) {

		// Only the first presentation counts. With no presentation or no container, nothing is
		// linked. The container's model is expected to be a UComponent.
		if (artifact.getPresentations().size() != 0) {
			IArtifactPresentation artifactPresentation = (IArtifactPresentation) artifact
					.getPresentations().get(0);
			if (artifactPresentation.getContainer() != null) {
				UComponent uComponent = (UComponent) artifactPresentation
						.getContainer().getModel();


				EntityStore.markActiveModified(artifact);
				artifact.addImplementationLocation(uComponent);
				EntityStore.markActiveModified(uComponent);
				uComponent.addImplementation(artifact);
			}

		}
	}

	public void remove() {
		SimpleUmlUtil.setEntityStore(entityStore);

		EntityStore.markActiveModified(uArtifact);

		// Copied to an array because each removal changes the list being walked. A null list skips
		// the loop.
		List locations = uArtifact.getAllImplementationLocations();
		if (locations != null) {
			Object[] locationsArray = locations.toArray();
			for (int i = 0; i < locationsArray.length; i++) {

				UComponent uComponent = (UComponent) locationsArray[i];
				EntityStore.markActiveModified(uComponent);
				uComponent.removeImplementation(uArtifact);
				uArtifact.removeImplementationLocation(uComponent);

			}
		}
		super.remove();
	}

	public Map getParameters() {
		Map params = super.getParameters();
		List locations = uArtifact.getAllImplementationLocations();
		if (locations != null) {
			// The same key is read back by setParameters. It is left out when the artifact has no
			// location list.
			params.put("i46", locations);
		}
		return params;
	}

	public void setParameters(Map params) {
		List imLocations = (List) params.get("i46");
		if (imLocations != null) {
			for (int i = 0; i < imLocations.size(); i++) {
				UComponent uComponent = (UComponent) imLocations.get(i);
				// Each stored component is relinked on both sides before the superclass parameters
				// are applied.
				addImplementationLocation(uComponent);
			}
		}
		super.setParameters(params);
	}

	public void addImplementationLocation(UComponent location) {

		EntityStore.markActiveModified(uArtifact);
		uArtifact.addImplementationLocation(location);
		EntityStore.markActiveModified(location);
		location.addImplementation(uArtifact);

	}

	public void removeImplementationLocation(UComponent location) {
		EntityStore.markActiveModified(uArtifact);
		uArtifact.removeImplementationLocation(location);
		EntityStore.markActiveModified(location);
		location.removeImplementation(uArtifact);
	}

	/**
	 * Each location of the old artifact that the current one lacks, compared with
	 * IconLoader.containsElement, is moved across.
	 */
	public void resetMergeRelation(UElement oldElement, boolean inActivity,
			boolean inDiagrm) {

		super.resetMergeRelation(oldElement, inActivity, inDiagrm);

		if (oldElement instanceof UArtifact) {

			UArtifact oldArtifact = (UArtifact) oldElement;
			Object[] oldLocations = oldArtifact.getAllImplementationLocations()
					.toArray();
			for (int i = 0; i < oldLocations.length; i++) {
				UComponent location = (UComponent) oldLocations[i];
				if (!IconLoader.containsElement(uArtifact
						.getAllImplementationLocations(), location, inActivity)) {
					// removeImplementationLocation acts on the wrapped artifact. So the wrapper
					// points at the old artifact to unlink it there, and must be restored before
					// the link is added to the current one.
					UArtifact tmp = uArtifact;
					setElement(oldArtifact);
					removeImplementationLocation(location);
					setElement(tmp);
					addImplementationLocation(location);
				}

			}
		}

	}

	/**
	 * Reports components missing from the store, and components whose implementation list lacks
	 * this artifact.
	 */
	public void validate() {
		Iterator iterator1 = uArtifact.getAllImplementationLocations()
				.iterator();
		while (iterator1.hasNext()) {
			UComponent component = (UComponent) iterator1.next();
			if (!entityStore.containsEntity(component)) {
				entityStoreErrorMsg(component, "implementationLocation");
			}
			if (!component.getAllImplementations().contains(uArtifact)) {
				inverseErrorMsg(component, "implementationLocation");
			}
		}
		super.validate();
	}

}
